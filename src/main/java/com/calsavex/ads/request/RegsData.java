/*
 * Builds the regulations section of a bid request from consent values stored through CMPUtil, plus
 * optional values from a JSON object. The list of GPP section ids picks the sources: id 2 forces
 * gdpr to 1, and id 6 reads US privacy from the GPP section string instead of the IAB US privacy
 * string. gdpr and us_privacy are written both at top level and inside ext.
 */
package com.calsavex.ads.request;

import androidx.annotation.NonNull;

import com.calsavex.ads.tools.CMPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegsData {
    private static class RegsExt {
        final String usPrivacy;
        final Integer gdpr;

        public RegsExt(Integer gdpr, String usPrivacy) {
            this.gdpr = gdpr;
            this.usPrivacy = usPrivacy;
        }

        public JSONObject toJson() {
            // Returning null when both values are null makes the put in body drop the "ext" key.
            if (gdpr != null || usPrivacy != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("gdpr", gdpr);
                    json.put("us_privacy", usPrivacy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return json;
            }

            return null;
        }
    }

    final String usPrivacy;
    private final Integer gdpr;
    Integer coppa;
    final RegsExt ext;
    private String gppString;
    private final List gppSids;

    /**
     * A null list means no GPP section ids were supplied, so gdpr and us_privacy come from the
     * default CMP keys.
     */
    RegsData(List regsDataGppSids) {
        gppSids = regsDataGppSids;
        gppString = CMPUtil.getStringByKey("IABGPP_HDR_GppString");

        if (regsDataGppSids != null && regsDataGppSids.contains(2)) {
            gdpr = 1;
        } else {
            gdpr = CMPUtil.getGdprValue();
        }

        if (regsDataGppSids != null && regsDataGppSids.contains(6)) {
            usPrivacy = CMPUtil.getStringByKey("IABGPP_6_String");
        } else {
            usPrivacy = CMPUtil.getStringByKey("IABUSPrivacy_String");
        }

        ext = new RegsExt(this.gdpr, this.usPrivacy);
    }

    @NonNull
    public static RegsData fromJson(JSONObject regsDataJson) {
        List regsDataGppSids = null;

        if (regsDataJson != null) {
            JSONArray gppSidJsonArray = regsDataJson.optJSONArray("gpp_sid");
            if (gppSidJsonArray != null && gppSidJsonArray.length() > 0) {
                regsDataGppSids = new ArrayList<Integer>();
                // Entries that cannot be read as integers are skipped, so [2, "x", 6] gives [2,
                // 6].
                for (int i = 0; i < gppSidJsonArray.length(); i++) {
                    try {
                        regsDataGppSids.add(gppSidJsonArray.getInt(i));
                    } catch (Exception ignored) {
                    }
                }
            }
            // Built before coppa and gpp are read, so a JSON "gpp" replaces the stored GPP string;
            // a missing or malformed "coppa" leaves coppa null.
            RegsData regs = new RegsData(regsDataGppSids);
            try {
                regs.coppa = regsDataJson.getInt("coppa");
            } catch (Exception ignored) {
            }
            try {
                regs.gppString = regsDataJson.getString("gpp");
            } catch (Exception ignored) {
            }

            return regs;
        }

        // With no JSON the section relies only on stored CMP values and sends no gpp_sid.
        return new RegsData(null);
    }

    @NonNull
    public JSONObject body() {
        JSONObject body = new JSONObject();
        try {
            body.put("ext", ext.toJson());
            body.put("coppa", coppa);
            body.put("gpp", gppString);
            body.put("gdpr", gdpr);
            body.put("us_privacy", usPrivacy);
            // An empty input array also leaves this null, because fromJson builds a list only when
            // the array has entries.
            if (gppSids != null) {
                JSONArray gppSidArray = new JSONArray(gppSids);
                body.put("gpp_sid", gppSidArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }
}
