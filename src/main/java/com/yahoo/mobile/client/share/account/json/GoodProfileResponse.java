/*
 * Extracts a user profile from a JSON reply nested as query, then results, then profile, pulling
 * the GUID, image URL, given and family names, member-since text and a primary email handle. The
 * GUID and image URL are required, the names and member-since fall back to empty strings, and the
 * primary email is null when no entry is flagged primary. Everything is read in the constructor
 * and exposed through getters.
 */
package com.yahoo.mobile.client.share.account.json;

import com.yahoo.mobile.client.share.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodProfileResponse {
    /**
     * JSON Keys for Profile Service
     */
    public static final String JSON_KEY_QUERY = "query";
    public static final String JSON_KEY_RESULTS = "results";
    public static final String JSON_KEY_PROFILE = "profile";
    public static final String JSON_KEY_GUID = "guid";

    public static final String JSON_KEY_FIRST_NAME = "givenName";
    public static final String JSON_KEY_LAST_NAME = "familyName";
    public static final String JSON_KEY_MEMBER_SINCE = "memberSince";

    public static final String JSON_KEY_EMAIL = "emails";
    public static final String JSON_KEY_EMAIL_HANDLE = "handle";
    public static final String JSON_KEY_EMAIL_PRIMARY = "primary";

    public static final String JSON_KEY_IMAGE = "image";
    public static final String JSON_KEY_IDENTITY = "identity";
    public static final String JSON_KEY_IMAGE_URL = "imageUrl";

    private String guid;
    private String firstName;
    private String lastName;
    private String imageUri;

    private String primaryEmail;
    private String memberSince;

    /**
     * Parse the response and read the following fields:
     * <p/>
     * first name
     * last name
     * primary email address
     * profile image uri
     * GUID
     * member since
     *
     * @param response
     * @throws JSONException
     * @throws IllegalArgumentException
     */
    public GoodProfileResponse(final String response) throws JSONException, IllegalArgumentException, MemberShipException {
        if (response == null) {
            throw new IllegalArgumentException("response can't be null");
        }

        // Each step uses getJSONObject, so a missing or non-object level throws JSONException.
        JSONObject profile = new JSONObject(response).getJSONObject(JSON_KEY_QUERY).getJSONObject(JSON_KEY_RESULTS).getJSONObject(JSON_KEY_PROFILE);

        // create local objects to assign fields to before actually assigning to
        // the object's members
        final String lguid = profile.getString(JSON_KEY_GUID);
        final String lImageUrl = profile.getJSONObject(JSON_KEY_IMAGE).getString(JSON_KEY_IMAGE_URL);
        // optString returns the empty string for absent names, so these are never null.
        final String lFirstName = profile.optString(JSON_KEY_FIRST_NAME);
        final String lLastName = profile.optString(JSON_KEY_LAST_NAME);

        String lPrimaryEmail = null;

        // extract Primary Email
        JSONObject lEmailJSONObject = profile.optJSONObject(JSON_KEY_EMAIL);

        if (Util.isEmpty(lEmailJSONObject)) {

            JSONArray lEmailJSONArray = profile.optJSONArray(JSON_KEY_EMAIL);
            if (!Util.isEmpty(lEmailJSONArray)) {

                // The loop does not stop at the first match, so the last entry flagged primary
                // wins: for [{handle: a, primary: true}, {handle: b, primary: true}] the result is
                // b. Non-object entries are skipped.
                for (int i = 0; i < lEmailJSONArray.length(); i++) {
                    JSONObject lEmail = lEmailJSONArray.optJSONObject(i);
                    if (!Util.isEmpty(lEmail)) {

                        if (lEmail.optBoolean(JSON_KEY_EMAIL_PRIMARY)) {
                            lPrimaryEmail = lEmail.optString(JSON_KEY_EMAIL_HANDLE);
                        }
                    }
                }
            }

        } else {

            // A lone email object supplies a handle only when it is flagged primary; otherwise
            // primaryEmail stays null.
            if (lEmailJSONObject.optBoolean(JSON_KEY_EMAIL_PRIMARY)) {
                lPrimaryEmail = lEmailJSONObject.optString(JSON_KEY_EMAIL_HANDLE);
            }
        }

        // All parsing is done. Now we can assign to our members
        this.guid = lguid;
        this.firstName = lFirstName;
        this.lastName = lLastName;
        this.imageUri = lImageUrl;
        this.primaryEmail = lPrimaryEmail;
        // Read at assignment time with optString, which cannot throw, so it ends up as the empty
        // string when absent.
        this.memberSince = profile.optString(JSON_KEY_MEMBER_SINCE);

    }

    public String getGuid() {
        return guid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public String getMemberSince() {
        return memberSince;
    }
}
