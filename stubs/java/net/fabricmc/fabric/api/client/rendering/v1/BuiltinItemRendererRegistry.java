// Stand-in for Fabric API's BuiltinItemRendererRegistry (fabric-rendering-v1): keeps one renderer
// per item.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

public interface BuiltinItemRendererRegistry {
    BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry() {
        private final Map<class_1935, DynamicItemRenderer> renderers = new HashMap<>();

        @Override
        public void register(class_1935 item, DynamicItemRenderer renderer) {
            // Fabric rejects a null item or renderer here; this stub checks neither.
            if (renderers.putIfAbsent(item, renderer) != null) {
                throw new IllegalArgumentException("Item " + item + " already has a builtin renderer");
            }
        }

        @Override
        public DynamicItemRenderer get(class_1935 item) {
            return renderers.get(item);
        }
    };

    void register(class_1935 item, DynamicItemRenderer renderer);

    DynamicItemRenderer get(class_1935 item);

    @FunctionalInterface
    interface DynamicItemRenderer {
        void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
    }
}
