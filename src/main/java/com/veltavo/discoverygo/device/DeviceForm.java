/*
 * The two screen classes the app tells apart, handed to navigation rows.
 */
package com.veltavo.discoverygo.device;

public enum DeviceForm {
    Phone,
    Tablet
}
