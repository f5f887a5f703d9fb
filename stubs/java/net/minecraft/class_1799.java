// Stand-in for Minecraft's ItemStack (class_1799): keeps its data components; the item itself is not
// read by the mod.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) {
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        return (T) components.getOrDefault(type, fallback);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }
}
