/*
 * Builds the source section of a bid request. Its only content is an ext object carrying a fixed
 * measurement partner name and the SDK version, read from Controller when the section is created.
 */
package com.calsavex.ads.request;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceData {
    private static class OmidInfo {
        final String partnerName;
        final String omidVersion;

        private OmidInfo() {
            partnerName = "Displayio";
            omidVersion = Controller.getInstance().getVer();
        }

        /**
         * The partner name is written from a literal, so changing partnerName alone does not
         * change the output.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("omidpn", "Displayio");
                json.put("omidpv", omidVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Created once per SourceData, so the version string is captured at construction.
     */
    final OmidInfo ext;

    public SourceData() {
        ext = new OmidInfo();
    }

    @NonNull
    public JSONObject body() {
        JSONObject body = new JSONObject();
        try {
            body.put("ext", ext.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }
}
