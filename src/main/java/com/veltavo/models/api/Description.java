/*
 * Holds standard and detailed description text, either copied from another IDescription or both
 * set from one string.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IDescription;

public class Description implements IDescription {
    private String detailed;
    private String standard;

    @Override
    public String getStandard() {
        return standard;
    }

    @Override
    public String getDetailed() {
        return detailed;
    }

    public Description() {

    }

    public Description(String pDescription) {
        // Both fields hold the same text, so either getter returns it.
        detailed = standard = pDescription;
    }

    public Description(IDescription pOther) {
        // A null source leaves both fields null.
        if (null == pOther) { return; }

        standard = pOther.getStandard();
        detailed = pOther.getDetailed();
    }
}
