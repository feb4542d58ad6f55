/*
 * Holds the fields of an access token response, mostly as strings, behind the IAccessToken
 * interface. It is built from separate values or from a key/value map; with the map, only the keys
 * present are copied. Numeric fields are kept as text and parsed when read. Expiration times and
 * the affiliate name are never derived here and are filled only through setters.
 */
package com.veltavo.discoverygo.controls.requests;

import com.veltavo.models.enums.AccessTokenType;
import com.veltavo.models.interfaces.api.IAccessToken;

import java.util.Date;
import java.util.HashMap;

public final class AccessToken implements IAccessToken {
	// Constructor Field Declarations

	String accessToken,
			expiresIn,
			uuid,
			state,
			authSession,
			hbaStatus,
			api_uuid,
			hashed_uuid,
			tokenType;

	// Private Field Declarations

	private Date _activationExpirationTime;
	/**
	 * Both expiration dates stay null until a caller sets them.
	 */
	private Date _tokenExpirationTime;
	/**
	 * These fields have no setters except for the auth client id and affiliate name.
	 */
	private String  refresh_token,
			affiliate_id,
			_affiliateName,
			_authClientId;

	// Public Constructors

	public AccessToken(String accessToken_, String refreshToken_, String expiresIn_, String uuid_, String affiliateId, String apiUuid, String authClientId, String hashedUuid, String hbaStatus_, String tokenType_){
		// This constructor does not set state or authSession, so getAuthSession returns 0 for
		// tokens built this way.
		accessToken = accessToken_;
		refresh_token = refreshToken_;
		expiresIn = expiresIn_;
		uuid = uuid_;
		affiliate_id = affiliateId;
		api_uuid = apiUuid;
		_authClientId = authClientId;
		hashed_uuid = hashedUuid;
		hbaStatus = hbaStatus_;
        tokenType = tokenType_;
	}
	public AccessToken(HashMap<String, String> values){
		// Missing keys leave their fields null; the auth client id and affiliate name are never
		// read from the map.
		if(values.containsKey("access_token")){
			accessToken = values.get("access_token");
		}
		if(values.containsKey("expires_in")){
			expiresIn = values.get("expires_in");
		}
		if(values.containsKey("token_type")){
			tokenType = values.get("token_type");
		}
		if(values.containsKey("uuid")){
			uuid = values.get("uuid");
		}
		if(values.containsKey("state")){
			state = values.get("state");
		}
		if(values.containsKey("auth_session")){
			authSession = values.get("auth_session");
		}
		if(values.containsKey("hba_status")){
			hbaStatus = values.get("hba_status");
		}
		if(values.containsKey("api_uuid")){
			api_uuid = values.get("api_uuid");
		}
		if(values.containsKey("hashed_uuid")){
			hashed_uuid = values.get("hashed_uuid");
		}
		if(values.containsKey("affiliate_id")){
			affiliate_id = values.get("affiliate_id");
		}
		if(values.containsKey("refresh_token")){
			refresh_token = values.get("refresh_token");
		}
	}


	// Override Properties

    @Override
    public final String getTokenType() {
        return tokenType;
    }

    @Override
    public final AccessTokenType getAccessTokenType() {
		// The token type must match a constant name exactly; a null type throws
		// NullPointerException and an unknown name throws IllegalArgumentException.
		return AccessTokenType.valueOf(tokenType);
    }

    @Override
    public final void setAccessTokenType(AccessTokenType value) {
        // Stores the constant's name, so getAccessTokenType gives the same value back.
        tokenType = value.name();
    }
	@Override
	public final Date getActivationExpirationTime() {
		return _activationExpirationTime;
	}
	@Override
	public final String getApiUuid() {
		return api_uuid;
	}
	@Override
	public final void setActivationExpirationTime(Date value) {
		_activationExpirationTime = value;
	}
	@Override
	public final String getAffiliateId(){
		return affiliate_id;
	}
	@Override
	public final String getAffiliateName() {
		return _affiliateName;
	}
	@Override
	public final void setAffiliateName(String aName) {
		_affiliateName = aName;
	}
	@Override
	public final String getAuthClientId() {
		return _authClientId;
	}
	@Override
	public final void setAuthClientId(String anId) {
		_authClientId = anId;
	}
    @Override
    public final String getAccessToken(){
		return accessToken;
	}
	@Override
	public final long getExpiresIn(){
		// A null value gives 0 and "3600" gives 3600; any text that is not a number throws
		// NumberFormatException.
		return (expiresIn != null)? Long.parseLong(expiresIn): 0;
	}
	@Override
	public final String getRefreshToken(){
		return refresh_token;
	}
	public final String getHbaStatus() {
		return hbaStatus;
	}
	@Override
	public final Date getTokenExpirationTime(){
		return _tokenExpirationTime;
	}
	@Override
	public final void setTokenExpirationTime(Date aTime){
		_tokenExpirationTime = aTime;
	}
	@Override
	public final String getUuid(){
		return uuid;
	}
	@Override
	public final void setUuid(String anUuid){
		uuid = anUuid;
	}
	@Override
	public final long getAuthSession() {
		// Parsed the same way as expires_in, with null giving 0.
		return (authSession != null)? Long.parseLong(authSession): 0;
	}

	// Override Methods

	@Override
	public final String toString() {
		// Lists only part of the fields; the refresh token, affiliate and the two other uuid
		// fields are left out.
		return "access_token: " + accessToken + ", expires_in: " + expiresIn + ", token_type: " + tokenType + ", uuid: " + uuid + ", auth_session: " + authSession + ", state: " + state + ", hba_status: " + hbaStatus;
	}
}
