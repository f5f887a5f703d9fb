// Stand-in for Minecraft's DefaultedRegistry (class_7922): refuses an id registered twice.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    @Override
    public T method_10223(class_2960 id) {
        // Unknown ids give null here; Minecraft's DefaultedRegistry returns its default entry.
        return entries.get(id);
    }

    @Override
    public void put(class_2960 id, T entry) {
        if (entries.putIfAbsent(id, entry) != null) {
            throw new IllegalStateException("Duplicate registration for " + id);
        }
    }
}
