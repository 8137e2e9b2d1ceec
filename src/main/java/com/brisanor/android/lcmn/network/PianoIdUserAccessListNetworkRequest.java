/*
 * Builds a GET request to Piano's user access list endpoint and parses the JSON reply into a list
 * of access records. The constructor sets the aid query parameter and adds a bearer header when a
 * token is given. It then installs PianoAccessListSerializer, which keeps the parsed list between
 * processResponse and getSerializedResponse, so those two calls must come in that order. The
 * nested DTOs mirror the JSON field names through Gson's SerializedName annotations, and their
 * dates arrive as Unix seconds.
 */
package com.brisanor.android.lcmn.network;

import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.cmn.network.serializer.NetworkRequestResponseSerializer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PianoIdUserAccessListNetworkRequest extends NetworkRequest {

    public static final String PIANO_ENDPOINT = "https://buy-eu.piano.io";

    public PianoIdUserAccessListNetworkRequest(String accessToken, String aid) {

        super(PIANO_ENDPOINT + "/api/v3/user/access/list", NetworkRequestMethod.GET);

        setRequestParameter("aid", aid);
        // Without a token, the request goes out with no Authorization header.
        if (accessToken != null) {
            setRequestHeader("Authorization", "Bearer " + accessToken);
        }
        setResponseSerializer(new PianoAccessListSerializer());

    }

    /**
     * Top-level response shape; the serializer reads only accesses from it.
     */
    public static class PianoAccessListResponse {

        @SerializedName("accesses")
        public List<AccessDTO> accesses;

        @SerializedName("total")
        public int total;

        @SerializedName("code")
        public int code;

        @SerializedName("offset")
        public int offset;

        @SerializedName("limit")
        public int limit;

        @SerializedName("count")
        public int count;

        @SerializedName("ts")
        public int ts;
    }

    public static class AccessDTO {

        @SerializedName("granted")
        public boolean granted;

        @SerializedName("can_revoke_access")
        public boolean canRevokeAccess;

        @SerializedName("access_id")
        public String accessId;

        /**
         * A boxed Long keeps a missing date as null instead of 0.
         */
        @SerializedName("expire_date")
        public Long expireDate;

        @SerializedName("start_date")
        public Long startDate;

        @SerializedName("parent_access_id")
        public String parentAccessId;

        @SerializedName("custom_data")
        public String customData;

        @SerializedName("user")
        public UserDto user;

        @SerializedName("resource")
        public ResourceDto resource;

        // Dates arrive as Unix timestamps in seconds
        public Date getExpireDate() {
            // Example: 1700000000 seconds becomes 1700000000000 ms. The multiply runs in long, so
            // it does not overflow int.
            return expireDate != null ? new Date(expireDate * 1000) : null;
        }

        public Date getStartDate() {
            return startDate != null ? new Date(startDate * 1000) : null;
        }
    }

    public static class UserDto {
        @SerializedName("uid")
        public String uid;

        @SerializedName("email")
        public String email;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("personal_name")
        public String personalName;

        @SerializedName("image1")
        public String image1;
    }

    public static class ResourceDto {
        @SerializedName("rid")
        public String rid;

        @SerializedName("aid")
        public String aid;

        @SerializedName("name")
        public String name;

        @SerializedName("description")
        public String description;

        @SerializedName("image_url")
        public String imageUrl;

        @SerializedName("purchase_url")
        public String purchaseUrl;

        @SerializedName("publish_date")
        public Long publishDate;

        public Date getPublishDate() {
            return publishDate != null ? new Date(publishDate * 1000) : null;
        }

    }


    public static class PianoAccessListSerializer implements NetworkRequestResponseSerializer {

        /**
         * Holds the last parsed list. It stays null until a non-null response is processed and is
         * not reset when a later body parses to null.
         */
        private List<AccessDTO> result;

        @Override
        public void processResponse(String json) throws Exception {
            // Malformed JSON makes fromJson throw, and the exception propagates through the
            // declared throws clause.
            Gson gson = new Gson();
            PianoAccessListResponse resp = gson.fromJson(json, PianoAccessListResponse.class);
            if (resp != null) {
                result = resp.accesses;
            }
        }

        @Override
        public Object getSerializedResponse() {
            // Returns a List of AccessDTO typed as Object, or null, so callers must cast it.
            return result;
        }
    }

}
