/*
 * Stateless singleton consumer that DiscoveryContainer passes to a stream over the config map. It
 * writes into ContainerHolder's static container, so that holder must be set before accept runs.
 */
package com.veltavo;

import java.util.Map;

import org.picocontainer.Characteristics;

// Registers each config entry as a cached component (key -> implementation or instance)
final class ComponentRegistrar implements com.annimon.stream.function.Consumer {
    private static final ComponentRegistrar instance = new ComponentRegistrar();

    @Override
    public final void accept(Object item) {
        // Stream.of on a Map yields Map.Entry items, so the cast holds for that use; any other
        // item type throws ClassCastException.
        final Map.Entry<?, ?> it = (Map.Entry<?, ?>) item;
        ContainerHolder._container.as(Characteristics.CACHE).addComponent(it.getKey(), it.getValue());
    }

    private ComponentRegistrar() {
    }

    public static com.annimon.stream.function.Consumer getInstance() {
        return instance;
    }
}
