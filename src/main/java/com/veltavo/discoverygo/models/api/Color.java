package com.veltavo.discoverygo.models.api;

import java.io.Serializable;

/**
 * One of a network's alternate colours: its type (see ColorEnum) and the colour as #RRGGBB.
 */
public class Color implements Serializable {
    public String type;
    public String color;
}
