/*
 * Holds the fields of a token response that Gson parses. Each JSON key maps to a field through
 * @SerializedName, and the class offers getters only. It implements Serializable rather than
 * Parcelable. Every value, including expires_in, is kept as a String, so callers must parse
 * numbers themselves.
 */
package com.veltavo.discoverygo.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GAuthResponse implements Serializable {

    @SerializedName("access_token")
    private String accessToken;
    public String getAccessToken() {
        return accessToken;
    }

    @SerializedName("expires_in")
    private String expiresIn;
    public String getExpiresIn() {
        return expiresIn;
    }

    @SerializedName("token_type")
    private String tokenType;
    public String getTokenType() {
        return tokenType;
    }

    @SerializedName("refresh_token")
    private String refreshToken;
    public String getRefreshToken() {
        return refreshToken;
    }

    @SerializedName("auth_client_id")
    private String authClientId;
    public String getAuthClientId() {
        return authClientId;
    }

    @SerializedName("uuid")
    private String uuid;
    public String getUuid() {
        return uuid;
    }

    @SerializedName("affiliate_id")
    private String affiliateId;
    public String getAffiliateId() {
        return affiliateId;
    }

    @SerializedName("hba_status")
    private String hbaStatus;
    public String getHbaStatus() {
        return hbaStatus;
    }

    @SerializedName("sso_status")
    private String ssoStatus;
    public String getSsoStatus() {
        return ssoStatus;
    }

    @SerializedName("hashed_uuid")
    private String hashedUuid;
    public String getHashedUuid() {
        return hashedUuid;
    }

    @SerializedName("api_uuid")
    private String apiUuid;
    public String getApiUuid() {
        return apiUuid;
    }
}
