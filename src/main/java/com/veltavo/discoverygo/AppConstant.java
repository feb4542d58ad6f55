package com.veltavo.discoverygo;

public final class AppConstant {
    /** The front door of the API, from the build setting api.front.door.url. */
    public static final String API_FRONT_DOOR_URL = BuildConfig.API_FRONT_DOOR_URL;
}
