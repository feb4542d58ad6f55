/*
 * Abstract base for services acting for the current user. It holds the relation API, the token
 * provider and a ServiceConfig resolved at construction. Subclasses call getUserParams to obtain a
 * fresh parameter map keyed "userId".
 */
package com.veltavo.api;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.models.enums.RelEnum;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

abstract class UserScopedService extends LoggingService
{
  RelationApi _api;
  TokenProvider _auth;
  ServiceConfig _features;

  UserScopedService( final RelationApi api, final TokenProvider auth )
  {
    this._api = api;
    this._auth = auth;
    this._features = DiscoveryContainer.resolve(ServiceConfig.class);
  }

  /**
   * Returns the API UUID of the access token only when tracking is enabled, a TokenProvider
   * exists, it holds an access token and the UUID is non-empty. Every other case yields an empty
   * string, never null.
   */
  protected final String getApiUuid2()
  {
    final TokenProvider user = _auth;
    if( _features.isTrackingEnabled() && user != null )
    {
      this._api.getRelationPath( RelEnum.DEVICE_TOKEN );
      if( user.getAccessToken() != null )
      {
        this._api.getRelationPath( RelEnum.DEVICE_TOKEN );
        String apiUuid = _auth.getAccessToken().getApiUuid();
        if( Strings.isNullOrEmpty( apiUuid ) )
        {
          return "";
        }

        this._api.getRelationPath( RelEnum.DEVICE_TOKEN );
        return this._auth.getAccessToken().getApiUuid();
      }
    }

    return "";
  }

  /**
   * A new HashMap is created on each call, so callers may add keys without affecting one another.
   */
  final Map<String, Object> getUserParams()
  {
    String userId = this.getApiUuid2();
    Map<String, Object> params = new HashMap<>();
    params.put( "userId", userId );
    return params;
  }
}
