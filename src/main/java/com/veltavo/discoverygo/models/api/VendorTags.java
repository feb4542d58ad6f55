/*
 * Holds a single Nielsen id that Gson reads from the API, and is Serializable for Java
 * serialization.
 */
package com.veltavo.discoverygo.models.api;

import java.io.Serializable;

public class VendorTags implements Serializable {
    private String nielsenId;

    public String getNielsenId() {
        return nielsenId;
    }
}
