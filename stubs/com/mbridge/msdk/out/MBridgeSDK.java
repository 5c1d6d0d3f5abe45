// Stand-in for the Mintegral SDK: it keeps the app id and key it is initialised with and the privacy flags it is given.
package com.mbridge.msdk.out;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK
{
	Map<String, String> configuration;
	Boolean doNotTrack;
	int consentStatus = -1;
	Boolean coppa;

	public Map<String, String> getMBConfigurationMap(String appId, String appKey)
	{
		Map<String, String> map = new HashMap<>();
		map.put("appId", appId);
		map.put("appKey", appKey);
		return map;
	}

	public void init(Map<String, String> configuration, Context context) { this.configuration = configuration; }
	public void setDoNotTrackStatus(Context context, boolean value) { doNotTrack = value; }
	public void setConsentStatus(Context context, int status) { consentStatus = status; }
	public void setCoppaStatus(Context context, boolean value) { coppa = value; }
}
