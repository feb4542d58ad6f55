/*
 * Loads the remote service settings once and serves feature flags and Freewheel ad settings from
 * them. The constructor tries to load settings and features at once and logs a warning if that
 * fails. Later getters retry through loadSettings, which returns the cached _settings or fetches
 * the SETTINGS relation using the platform and client id from DiscoveryConfig. getFeatures and
 * getFreewheel cache their block only once settings exist; until then they return a default or
 * empty object. isEnabled requires both an anonymous token with a non-empty api uuid and the
 * remote-storage feature.
 */
package com.veltavo.api;

import com.veltavo.DiscoveryConfig;
import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.models.Freewheel;
import com.veltavo.models.api.ServiceFeatures;
import com.veltavo.models.api.ServiceSettings;
import com.veltavo.models.enums.RelEnum;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public class ServiceSettingsProvider extends LoggingService implements ServiceConfig
{
    private RelationApi _api;
    private TokenProvider _auth;
    private ServiceSettings _settings;
    private ServiceFeatures _features;
    private Freewheel _freewheel;
    private boolean _shouldOverrideServicesAlexaSetting;

    public ServiceSettingsProvider(TokenProvider authManager, RelationApi api)
    {
        _shouldOverrideServicesAlexaSetting = true;

        _auth = authManager;
        _api = api;

        // Exceptions from loading never leave the constructor, so the provider is still built when
        // the settings call fails, and the null fields are filled later on demand.
        try
        {
            _settings = loadSettings();
            _features = getFeatures();
        }
        catch(Exception ex)
        {
            _log.logWarn("init exception initializing service settings and features");
        }

    }

    public ServiceSettingsProvider()
    {
        // The no-argument form resolves both collaborators from DiscoveryContainer.
        this(DiscoveryContainer.resolve(TokenProvider.class), DiscoveryContainer.resolve(RelationApi.class));
    }

    @Override
    public final boolean isEnabled()
    {
        TokenProvider apiAuth = _auth;

        String apiUuid = "";
        if(apiAuth != null)
        {
            _api.getRelationPath(RelEnum.DEVICE_TOKEN);
            if(apiAuth.getAnonymousToken() != null)
            {
                _api.getRelationPath(RelEnum.DEVICE_TOKEN);
                if(!Strings.isNullOrEmpty(apiAuth.getAnonymousToken().getApiUuid()))
                {
                    _api.getRelationPath(RelEnum.DEVICE_TOKEN);
                    apiUuid = apiAuth.getAnonymousToken().getApiUuid();
                }
            }
        }

        // Both conditions must hold: a token with a uuid still gives false when the features do
        // not allow remote storage. getFeatures may load settings here.
        return !Strings.isNullOrEmpty(apiUuid) && getFeatures().isRemoteStorageForAuth();
    }

    @Override
    public final boolean isTrackingEnabled()
    {
        // Unlike isEnabled, this needs no token; only the remote-storage feature decides.
        return getFeatures().isRemoteStorageForAuth();
    }

    @Override
    public final ServiceFeatures getFeatures()
    {
        ServiceFeatures features = _features;
        if(features != null) return features;

        final ServiceSettings settings = loadSettings();
        // The default features are returned but not stored, so the next call tries to load
        // settings again.
        if(settings == null) return ServiceFeatures.defaultConfig();

        return _features = settings.getEntries().getFeatures();
    }

    @Override
    public final boolean isFreewheelEnabled()
    {
        // The VOD flag of the suspend-server-beaconing block serves as the Freewheel switch.
        return getFeatures().getSuspendServerBeaconing().getVod();
    }

    private ServiceSettings loadSettings()
    {
        // settings are cached after the first successful load
        ServiceSettings match = _settings;
        if(match != null) return match;

        try
        {
            // Both values come from the DiscoveryConfig resolved from the container on each load
            // that is not cached.
            String platform = DiscoveryContainer.resolve(DiscoveryConfig.class)._apiPlatform;
            String key = DiscoveryContainer.resolve(DiscoveryConfig.class)._clientId;
            Map<String, Object> params = new HashMap<>();
            params.put("platform", platform);
            params.put("key", key);

            // Any exception from the fetch or the cast is logged below and leads to a null return.
            match = (ServiceSettings) _api.fetchRelatedCached(RelEnum.SETTINGS, ServiceSettings.class, params, false).getResult();

            // A null result is not cached, so the next call fetches again.
            if(match != null)
            {
                _settings = match;
                return _settings;
            }

        }
        catch(Exception exception)
        {
            _log.logError(exception);
        }

        return null;
    }

    @Override
    public final Freewheel getFreewheel()
    {
        Freewheel lookup = _freewheel;
        if(lookup != null) return lookup;

        final ServiceSettings settings = loadSettings();
        // Without settings, an empty Freewheel is returned but not cached, as getFeatures does.
        if(settings == null) return new Freewheel();

        // Cached from the loaded settings, so later calls return it without loading.
        _freewheel = settings.getEntries().getFreewheel();
        lookup = _freewheel;

        return lookup;
    }
}
