/*
 * Holds an issued access token and its session data. The snake_case fields are not written by any
 * setter in this class, except uuid through setUuid. The underscore-prefixed fields are written
 * through their setters by whoever holds the token. isExpired judges expiry by the activation
 * expiration time, not by the token expiration time.
 */
package com.veltavo.models.api;

import com.veltavo.models.enums.AccessTokenType;
import com.veltavo.models.interfaces.api.IAccessToken;

import java.util.Date;

public class AccessToken implements IAccessToken {
    /**
     * Both are plain longs and read 0 when never filled.
     */
    private long auth_session;
    private long expires_in;
    private String access_token;
    private String refresh_token;
    private String token_type;
    private String hba_status;
    private String affiliate_id;
    private String api_uuid;
    private String uuid;
    private String hashed_uuid;
    private String state;
    private AccessTokenType _accessTokenType;
    private String _affiliateName;
    private Date _activationExpirationTime;
    private Date _tokenExpirationTime;
    private String _authClientId;

    @Override
    public String getAccessToken() { return access_token; }

    @Override
    public String getTokenType() { return token_type; }

    /**
     * Never returns null: an unset type reads as AccessTokenType.None.
     */
    @Override
    public AccessTokenType getAccessTokenType() {
        if (_accessTokenType != null) return _accessTokenType;
        else return AccessTokenType.None;
    }

    @Override
    public void setAccessTokenType(AccessTokenType accessTokenType) {
        _accessTokenType = accessTokenType;
    }

    @Override
    public Date getActivationExpirationTime() {
        return _activationExpirationTime;
    }

    @Override
    public void setActivationExpirationTime(Date activationExpirationTime) {
        _activationExpirationTime = activationExpirationTime;
    }

    @Override
    public String getAffiliateId() { return affiliate_id; }

    @Override
    public String getAffiliateName() { return _affiliateName; }

    @Override
    public void setAffiliateName(String affiliateName) { _affiliateName = affiliateName; }

    @Override
    public String getApiUuid() { return api_uuid; }

    @Override
    public String getAuthClientId() {
        return _authClientId;
    }

    @Override
    public void setAuthClientId(String authClientId) {
        _authClientId = authClientId;
    }

    @Override
    public long getAuthSession() { return auth_session; }

    @Override
    public long getExpiresIn() { return expires_in; }

    @Override
    public String getRefreshToken() { return refresh_token; }

    @Override
    public Date getTokenExpirationTime() {
        return _tokenExpirationTime;
    }

    @Override
    public void setTokenExpirationTime(Date tokenExpirationTime) {
        _tokenExpirationTime = tokenExpirationTime;
    }

    @Override
    public String getUuid() { return uuid; }

    @Override
    public void setUuid(String uuid) { this.uuid = uuid; }


    /**
     * A missing activation expiration time counts as expired, so a token whose time was never set
     * always returns true. Otherwise the token is expired once the clock passes that time; for
     * example, a time one second in the past gives true. _tokenExpirationTime plays no part here.
     */
    public boolean isExpired(){
        return getActivationExpirationTime() == null || new Date().after(getActivationExpirationTime());
    }
}
