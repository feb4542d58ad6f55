/*
 * Gson fills messageEntries from the JSON key of the same name, and leaves it null when that key
 * is absent.
 */
package com.veltavo.discoverygo.models.api.messages;

import java.io.Serializable;

public class Entries implements Serializable {
    private MessageEntries messageEntries;

    public MessageEntries getMessageEntries() {
        return messageEntries;
    }
}
