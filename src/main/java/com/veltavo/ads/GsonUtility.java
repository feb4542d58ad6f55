/*
 * Builds Gson instances from one shared static GsonBuilder that gathers custom serializers,
 * deserializers and polymorphic type factories, and wraps JSON reading and writing around it. The
 * static block registers the date-time adapters, the featured-item deserializer and the media
 * content subtypes before the class can be used. Each register method records the class in its own
 * static set or map, so a repeat registration for the same class returns false and leaves the
 * builder as it was. fromJson2, fromResponse and toJson2 create a new Gson from the builder on
 * every call, so each sees every adapter registered up to that moment.
 */
package com.veltavo.ads;

import com.veltavo.DiscoveryContainer;
import com.veltavo.serialization.DateTimeAdapters;
import com.veltavo.serialization.FeaturedItemDeserializer;
import com.veltavo.serialization.RuntimeTypeAdapterFactory;
import com.veltavo.models.api.CollectionItem;
import com.veltavo.models.api.Event;
import com.veltavo.models.api.Limited;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.api.Preview;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Special;
import com.veltavo.models.api.Video;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.veltavo.models.interfaces.ISerializable;
import com.veltavo.models.interfaces.http.IHttpResponse;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang3.ClassUtils;
import org.joda.time.DateTime;

@SuppressWarnings("unchecked")
public final class GsonUtility {

    /**
     * Classes already given a deserializer; registerDeserializer checks this set so each class
     * reaches the builder only once.
     */
    private static final HashSet<Class<?>> REGISTERED_DESERIALIZERS = new HashSet<Class<?>>();
    private static final HashSet<Class<?>> REGISTERED_SERIALIZERS = new HashSet<Class<?>>();
    /**
     * One runtime type factory per base class, created and added to the builder when the first
     * subtype for that base is registered.
     */
    private static final HashMap<Class<?>, RuntimeTypeAdapterFactory<?>> REGISTERED_RUNTIME_TYPES = new HashMap<Class<?>, RuntimeTypeAdapterFactory<?>>();
    /**
     * Hash-set values mean a repeated (base, sub) pair is stored once; registerRuntimeSubtype uses
     * this to report a duplicate.
     */
    private static final Multimap<Class<?>, Class<?>> REGISTERED_RUNTIME_SUBTYPES = MultimapBuilder.hashKeys().hashSetValues().build();
    private static final GsonBuilder gsonBuilder = new GsonBuilder();

    static {
        registerSerializer(DateTime.class, DateTimeAdapters.Serializer);
        registerDeserializer(DateTime.class, DateTimeAdapters.Deserializer);
        // MediaContent is also its own subtype here, under the NULL type label, next to the six
        // concrete subtypes below.
        registerRuntimeSubtype(MediaContent.class, MediaContent.class, TypeEnum.NULL.getValue());
        registerRuntimeSubtype(MediaContent.class, Video.class, TypeEnum.EPISODE.getValue());
        registerRuntimeSubtype(MediaContent.class, Limited.class, TypeEnum.LIMITED.getValue());
        registerRuntimeSubtype(MediaContent.class, Event.class, TypeEnum.EVENT.getValue());
        registerRuntimeSubtype(MediaContent.class, Preview.class, TypeEnum.PREVIEW.getValue());
        registerRuntimeSubtype(MediaContent.class, Show.class, TypeEnum.SERIES.getValue());
        registerRuntimeSubtype(MediaContent.class, Special.class, TypeEnum.SPECIAL.getValue());
        registerDeserializer(CollectionItem.class, new FeaturedItemDeserializer());
    }

    /**
     * Adds sub under label to base's factory, creating and registering that factory the first time
     * base is seen. A pair seen before returns false with no change; a null label throws
     * NullPointerException, and a subtype or label already in the factory throws
     * IllegalArgumentException. Registering (MediaContent, Video, episode label) twice returns
     * true, then false.
     */
    private static Boolean registerRuntimeSubtype(Class<?> base, Class<?> sub, String label) {
        // create a new type adapter to add custom objects to this built gson builder
        if (!REGISTERED_RUNTIME_TYPES.containsKey(base)) {
            final RuntimeTypeAdapterFactory<?> typeAdapterFactory = RuntimeTypeAdapterFactory.of(base);
            if (REGISTERED_RUNTIME_TYPES.containsKey(base) == false) {
                REGISTERED_RUNTIME_TYPES.put(base, typeAdapterFactory);
                gsonBuilder.registerTypeAdapterFactory(typeAdapterFactory);
                DiscoveryContainer.getApiClient().logInfo("GsonUtility.registerType registerTypeAdapterFactory: "
                                                                  + base.getName());
            }
        }

        if (REGISTERED_RUNTIME_SUBTYPES.containsKey(base) && REGISTERED_RUNTIME_SUBTYPES.containsEntry(base, sub)) {
            return false;
        }
        REGISTERED_RUNTIME_SUBTYPES.put(base, sub);

        // add the sub type to the type adapter factory
        final RuntimeTypeAdapterFactory<?> runtimeTypeAdapterFactory = REGISTERED_RUNTIME_TYPES.get(base);

        // register the subtype with a label
        if (label == null) {
            throw new NullPointerException();
        } else if (runtimeTypeAdapterFactory.subtypeToLabel.containsKey(sub)
                || runtimeTypeAdapterFactory.labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        } else {
            // Both maps are kept in step, so each label maps to one subtype and that subtype maps
            // back to the same label.
            runtimeTypeAdapterFactory.labelToSubtype.put(label, sub);
            runtimeTypeAdapterFactory.subtypeToLabel.put(sub, label);
        }

        DiscoveryContainer.getApiClient().logInfo(String.format("GsonUtility.registerSubtype base: %s sub: %s label: %s ", base.getName(), sub.getName(), label));
        return true;
    }

    /**
     * Only the first serializer given for a class reaches the builder; a later one for the same
     * class is ignored and false is returned.
     */
    public static Boolean registerSerializer(Class<?> base, JsonSerializer jsonSerializer) {
        if (!REGISTERED_SERIALIZERS.contains(base)) {
            REGISTERED_SERIALIZERS.add(base);
            gsonBuilder.registerTypeAdapter(base, jsonSerializer);
            DiscoveryContainer.getApiClient().logInfo("GsonUtility.registerType serializer: " + base.getName());
            return true;
        }
        return false;
    }

    public static Boolean registerDeserializer(Class<?> base, JsonDeserializer jsonDeserializer) {
        if (!REGISTERED_DESERIALIZERS.contains(base)) {
            REGISTERED_DESERIALIZERS.add(base);
            gsonBuilder.registerTypeAdapter(base, jsonDeserializer);
            DiscoveryContainer.getApiClient().logInfo("GsonUtility.registerType deserializer: " + base.getName());
            return true;
        }
        return false;
    }

    @Deprecated
    public static Gson getGson() {
        return gsonBuilder.create();
    }

    /**
     * Reads the whole response body as a string and hands it to fromJson2.
     */
    public static <T> T fromResponse(Class<T> cls, IHttpResponse iHttpResponse) {
        String dataAsString = iHttpResponse.getDataAsString();
        return fromJson2(cls, dataAsString);
    }

    /**
     * A non-primitive, non-wrapper cls is built through its no-argument constructor. If it is
     * ICollectionSerializable and fromJsonAsList gives a non-null collection, that collection is
     * returned as T. Otherwise an ISerializable instance parses the string itself. Every other
     * case falls through to Gson, and a Gson failure is logged and yields null.
     */
    public static <T> T fromJson2(Class<T> cls, String jsonString) {
        try {
            if (!String.class.isAssignableFrom(cls)) {
                prettyPrintJson(cls.getName(), jsonString);
            }

            if (!ClassUtils.isPrimitiveOrWrapper(cls)) {
                T instance = cls.newInstance();
                if (ICollectionSerializable.class.isAssignableFrom(cls)) {
                    if (instance != null) {
                        ICollectionSerializable objectSerializable = (ICollectionSerializable) instance;
                        Collection collection = objectSerializable.fromJsonAsList(jsonString);
                        if (collection != null) {
                            return (T) collection;
                        }
                    }
                }
                if (ISerializable.class.isAssignableFrom(cls)) {
                    if (instance != null) {
                        ISerializable objectSerializable = (ISerializable) instance;
                        return (T) objectSerializable.fromJson(jsonString);
                    }
                }
            }
        }
        catch (InstantiationException | IllegalAccessException e) {
            // Only these two checked exceptions are caught; after logging, parsing continues with
            // Gson below.
            DiscoveryContainer.getApiClient().logError(e);
        }

        try {
            final Gson gson = gsonBuilder.create();
            return gson.fromJson(jsonString, cls);
        } catch (Exception ex) {
            DiscoveryContainer.getApiClient().logError(ex);
        }
        return null;
    }

    @Deprecated
    public static void prettyPrintJson(String className, String jsonObject) {
        if (DiscoveryContainer.isDebug()) {
            if (!Strings.isNullOrEmpty(jsonObject)) {
                final Gson gson = new GsonBuilder().setPrettyPrinting().create();
                final JsonParser jp = new JsonParser();
                final JsonElement je = jp.parse(jsonObject);
                final String prettyJsonString = gson.toJson(je);
                DiscoveryContainer.getApiClient().logInfo(String.format("GsonUtility.prettyPrintJsonStringInDebugMode(): %s %s %s", className, System.getProperty("line.separator"), prettyJsonString));
            }
        }
    }

    /**
     * Uses a fresh Gson from the shared builder, so registered serializers and runtime type
     * factories apply.
     */
    public static String toJson2(Object obj) {
        final Gson gson = gsonBuilder.create();
        return gson.toJson(obj);
    }
}
