// Stand-in for Minecraft's RenderLayer (class_1921): one instance per layer name and texture.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();
    private final String name;

    private class_1921(String name) {
        this.name = name;
    }

    public static class_1921 method_23580(class_2960 texture) {
        return LAYERS.computeIfAbsent("entity_translucent[" + texture + "]", class_1921::new);
    }

    public static class_1921 method_23593() {
        return LAYERS.computeIfAbsent("lightning", class_1921::new);
    }

    @Override
    public String toString() {
        // Gives this stub's name only, while the game's layers also print their list of render
        // phases.
        return name;
    }
}
