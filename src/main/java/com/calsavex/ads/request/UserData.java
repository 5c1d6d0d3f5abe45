/*
 * Builds the user section of a bid request. The constructor picks the consent string from CMP
 * storage, depending on whether GPP section id 2 is present. The nested extension adds that
 * consent, plus a Facebook extended id when the device descriptor returns a non-empty token.
 * fromJson reads the section ids and the optional id, buyer uid, birth year, gender and keywords
 * from JSON. body writes all of them along with the extension.
 */
package com.calsavex.ads.request;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;
import com.calsavex.ads.tools.CMPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    /**
     * The token lookup runs in this constructor, so each UserData performs one retrieval.
     */
    private static class UserExt {
        List<Eid> eids;
        String consent;

        public UserExt(String consent) {
            this.consent = consent;

            String fbToken = Controller.getInstance().deviceDescriptor.retrieveFBToken(Controller.getInstance().getContext());

            // Without a token, eids stays null and toJson leaves the "eids" key out.
            if (fbToken != null && !fbToken.isEmpty()) {
                EidUid eidUid = new EidUid(fbToken, 2);
                Eid eidFacebook = new Eid("http://facebook.com", Collections.singletonList(eidUid));
                eids = Collections.singletonList(eidFacebook);
            }
        }

        public JSONObject toJson() {
            try {
                JSONObject extJson = new JSONObject();

                if (consent != null) {
                    extJson.put("consent", consent);
                }

                if (eids != null && !eids.isEmpty()) {
                    JSONArray eidsArr = new JSONArray();
                    for (Eid eid : eids) {
                        JSONObject eidJson = new JSONObject();
                        eidJson.put("source", eid.source);
                        JSONArray uidsArray = new JSONArray();
                        for (EidUid uid : eid.uids) {
                            JSONObject uidJson = new JSONObject();
                            uidJson.put("id", uid.uid);
                            uidJson.put("atype", uid.atype);
                            uidsArray.put(uidJson);
                        }
                        eidJson.put("uids", uidsArray);
                        eidsArr.put(eidJson);
                    }

                    extJson.put("eids", eidsArr);
                }

                // An extension with neither consent nor ids returns null, so body omits "ext".
                if (extJson.length() > 0) {
                    return extJson;
                }

            } catch (Exception e) {
            }

            // Any exception while building also lands here, so the whole extension is dropped
            // rather than part of it.
            return null;
        }
    }

    /**
     * One extended-id source with its list of uids, serialized under "source" and "uids".
     */
    private static class Eid {
        String source;
        List<EidUid> uids;

        public Eid(String source, List<EidUid> uids) {
            this.source = source;
            this.uids = uids;
        }
    }

    private static class EidUid {
        String uid;
        int atype;

        public EidUid(String uid, int atype) {
            this.uid = uid;
            this.atype = atype;
        }
    }

    String userId;
    String buyerUid;
    Integer yearOfBirth;
    Gender gender;
    String keywords;
    String consent;
    final UserExt ext;

    /**
     * Reads consent once at construction: the GPP section string when section id 2 is present,
     * otherwise the TCF string.
     */
    UserData(List userDataGppSids) {
        if (userDataGppSids != null && userDataGppSids.contains(2)) {
            consent = CMPUtil.getStringByKey("IABGPP_2_String");
        } else {
            consent = CMPUtil.getStringByKey("IABTCF_TCString");
        }

        ext = new UserExt(consent);
    }

    @NonNull
    public static UserData fromJson(JSONObject userDataJson) {
        List userDataGppSids = null;

        if (userDataJson != null) {
            JSONArray gppSidJsonArray = userDataJson.optJSONArray("gpp_sid");
            // A missing or empty array leaves the list null, which selects the TCF consent string.
            if (gppSidJsonArray != null && gppSidJsonArray.length() > 0) {
                userDataGppSids = new ArrayList<Integer>();
                for (int i = 0; i < gppSidJsonArray.length(); i++) {
                    try {
                        // Entries that cannot be read as integers are skipped, so [2, "x"] still
                        // selects the GPP consent.
                        userDataGppSids.add(gppSidJsonArray.getInt(i));
                    } catch (Exception ignored) {
                    }
                }
            }
            UserData user = new UserData(userDataGppSids);
            String userIdFromJson = userDataJson.optString("id");
            if (!userIdFromJson.isEmpty()) {
                user.userId = userIdFromJson;
            }
            String buyerUidStringFromJson = userDataJson.optString("buyeruid");
            if (!buyerUidStringFromJson.isEmpty()) {
                user.buyerUid = buyerUidStringFromJson;
            }

            try {
                // A missing or non-integer "yob" leaves yearOfBirth null, and body then omits it.
                user.yearOfBirth = userDataJson.getInt("yob");
            } catch (JSONException ignored) {
            }

            String genderStringFromJson = userDataJson.optString("gender");

            if (!genderStringFromJson.isEmpty()) {
                try {
                    // valueOf needs an exact constant name, so any other text leaves gender null.
                    user.gender = Gender.valueOf(genderStringFromJson);
                } catch (Exception ignored) {
                }
            }

            String keywordsStringFromJson = userDataJson.optString("keywords");

            if (!keywordsStringFromJson.isEmpty()) {
                user.keywords = keywordsStringFromJson;
            }

            return user;
        }

        // Without JSON, only the CMP consent and the token-based extension are filled.
        return new UserData(null);
    }

    @NonNull
    public JSONObject body() {
        JSONObject body = new JSONObject();
        try {
            // Null fields are dropped by put, so only values set by fromJson, the consent and a
            // non-null extension appear.
            body.put("id", userId);
            body.put("buyeruid", buyerUid);
            body.put("yob", yearOfBirth);
            body.put("gender", gender);
            body.put("keywords", keywords);
            body.put("consent", consent);
            body.put("ext", ext.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
