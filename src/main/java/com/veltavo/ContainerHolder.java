/*
 * Constructing it replaces the shared static container, so the newest one built wins.
 */
package com.veltavo;

import org.picocontainer.MutablePicoContainer;

public final class ContainerHolder {
    static MutablePicoContainer _container;

    public ContainerHolder(MutablePicoContainer container) {
        _container = container;
    }
}
