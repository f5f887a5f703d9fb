// Stand-in for Minecraft's Registry (class_2378): entries by id.
package net.minecraft;

public interface class_2378<T> {
    T method_10223(class_2960 id);

    /** Stand-in only: keeps the entry under its id. */
    void put(class_2960 id, T entry);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.put(id, entry);
        return entry;
    }
}
