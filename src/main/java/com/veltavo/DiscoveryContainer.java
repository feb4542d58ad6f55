/*
 * Builds the shared PicoContainer from default bindings plus a DiscoveryConfig, then serves
 * lookups through static methods. The constructor first creates a fresh container in
 * ContainerHolder, registers defaults as cached (one instance per key), adds every config entry,
 * then the config object itself so it can be resolved or injected by its class, and last installs
 * the RxJava error handler. The static accessors read fields that only the constructor sets, so it
 * must run first; constructing again replaces the container for both holders.
 */
package com.veltavo;

import io.reactivex.functions.Consumer;

import com.veltavo.ads.DelayedHttpResponse;
import com.veltavo.api.ApiService;
import com.veltavo.api.BeaconSender;
import com.veltavo.api.ContentProgressRepository;
import com.veltavo.api.ContinueWatchingRepo;
import com.veltavo.api.FavoritesRepo;
import com.veltavo.api.MarkerRepo;
import com.veltavo.api.SdkHttpService;
import com.veltavo.api.ServiceSettingsProvider;
import com.veltavo.api.WatchlistService;
import com.veltavo.api.service.BeaconFilter;
import com.veltavo.api.service.HttpClient;
import com.veltavo.api.service.LegacyUserListApi;
import com.veltavo.api.service.Logger;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.UserListApi;
import com.veltavo.api.service.WatchlistApi;
import com.veltavo.events.upload.EventUploader;
import com.veltavo.events.upload.RelationEventUploader;
import com.veltavo.models.interfaces.http.IDelayedResponse;

import org.picocontainer.Characteristics;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;

public final class DiscoveryContainer {
    /**
     * Null until the constructor runs, so resolve, getApiClient and isDebug throw
     * NullPointerException if called earlier.
     */
    private static MutablePicoContainer _container;
    private static DiscoveryConfig _config;

    public DiscoveryContainer(DiscoveryConfig config, Consumer<? super Throwable> errorHandler) {
        _config = config;
        new ContainerHolder(new DefaultPicoContainer());
        // A config entry keyed by HttpClient takes the place of the SdkHttpService default, so the
        // key is not bound twice.
        if (!config.containsKey(HttpClient.class)) {
            ContainerHolder._container.as(Characteristics.CACHE).addComponent(HttpClient.class, SdkHttpService.class);
        }

        // Each default maps an interface key to an implementation class that the container builds
        // on first lookup, filling its constructor parameters from other registrations, then
        // caches.
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(IDelayedResponse.class, DelayedHttpResponse.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(RelationApi.class, ApiService.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(UserContentApi.class, ContentProgressRepository.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(MarkerRepository.class, MarkerRepo.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(LegacyUserListApi.class, WatchlistService.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(UserListApi.class, FavoritesRepo.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(WatchlistApi.class, ContinueWatchingRepo.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(ServiceConfig.class, ServiceSettingsProvider.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(BeaconFilter.class, BeaconSender.class);
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(EventUploader.class, RelationEventUploader.class);

        // Config entries come after the defaults; ComponentRegistrar writes into
        // ContainerHolder._container, which is why the holder is created at the start of the
        // constructor.
        com.annimon.stream.Stream.of(config).forEach(ComponentRegistrar.getInstance());

        // A bare instance is keyed by its own class, here DiscoveryConfig.
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(config);
        _container = ContainerHolder._container;
        // Install the global error handler; refused once the plugins are locked down. The
        // container and config are already installed at this point, so they stay in place even
        // when this throws.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errorHandler);
    }

    /**
     * Goes through resolve, so the result is null when nothing registered matches Logger.
     */
    public static Logger getApiClient() {
        return resolve(Logger.class);
    }

    /**
     * Matches a component keyed by this class or one whose type is assignable to it, returning
     * null if none; with more than one match by type PicoContainer throws an ambiguity error.
     * Cached components return the same instance on every call.
     */
    public static <T> T resolve(Class<T> typeClass) {
        return _container.getComponent(typeClass);
    }

    /**
     * Boxes the primitive field, so the value itself is never null.
     */
    public static Boolean isDebug() {
        return _config._isDebug;
    }

}
