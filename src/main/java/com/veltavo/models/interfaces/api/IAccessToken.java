/*
 * An access token with its type string and AccessTokenType, its refresh token, its expiry values
 * and the ids of its user, client, session and affiliate. Only six values can be set: the kind,
 * the two expiration dates, the affiliate name, the client id and the uuid.
 */
package com.veltavo.models.interfaces.api;

import com.veltavo.models.enums.AccessTokenType;

import java.util.Date;

public interface IAccessToken
{
    String getAccessToken();

    String getTokenType();

    AccessTokenType getAccessTokenType();

    void setAccessTokenType(AccessTokenType accessTokenType);

    Date getActivationExpirationTime();

    void setActivationExpirationTime(Date activationExpirationTime);

    String getAffiliateId();

    String getAffiliateName();

    void setAffiliateName(String affiliateName);

    String getApiUuid();

    String getAuthClientId();

    void setAuthClientId(String authClientId);

    long getAuthSession();

    long getExpiresIn();

    String getRefreshToken();

    Date getTokenExpirationTime();

    void setTokenExpirationTime(Date tokenExpirationTime);

    String getUuid();

    void setUuid(String uuid);
}
