/*
 * Maps link relation names to hrefs. Keys are stored in lower case so that lookups by RelEnum
 * ignore the case of both the stored rel and the enum value.
 */
package com.veltavo.models;

import com.annimon.stream.Stream;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.interfaces.api.ILink;

import java.util.Collection;
import java.util.HashMap;

public class ApiLookup extends HashMap<String, String> {
    public ApiLookup() {
        super();
    }

    public void add(Collection<? extends ILink> items) {
        if (items == null) {
            return;
        }

        // A later link with the same rel, in any case, overwrites an earlier one. A link with a
        // null rel throws at toLowerCase.
        Stream.of(items).forEach(item -> {
            // key
            String rel = item.getRel().toLowerCase();
            // value
            String href = item.getHref();
            put(rel, href);
        });
    }

    public String getValue(RelEnum key) {
        return super.get(key.getValue().toLowerCase());
    }
}
