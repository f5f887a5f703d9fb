// Stand-in for Fabric API's payload type registry (fabric-networking-api-v1): one codec per payload id.
package net.fabricmc.fabric.impl.networking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistryImpl<B extends class_2540> implements PayloadTypeRegistry<B> {
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_S2C = new PayloadTypeRegistryImpl<>();
    private final Map<class_2960, class_8710.class_9155<B, ? extends class_8710>> types = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        // Fabric first rejects a null id or codec; this stub checks neither.
        if (types.containsKey(id.comp_2242())) {
            throw new IllegalArgumentException("Payload type " + id.comp_2242() + " is registered twice");
        }
        class_8710.class_9155<B, T> type = new class_8710.class_9155<>(id, (class_9139<B, T>) codec);
        types.put(id.comp_2242(), type);
        return type;
    }

    public class_8710.class_9155<B, ? extends class_8710> get(class_2960 id) {
        return types.get(id);
    }
}
