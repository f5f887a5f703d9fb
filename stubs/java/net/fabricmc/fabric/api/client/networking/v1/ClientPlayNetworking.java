// Stand-in for Fabric API's ClientPlayNetworking (fabric-networking-api-v1): keeps the global
// receivers, which the host hands each decoded payload.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    /** Stand-in only: the receivers by payload id. */
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    /**
     * As the real one, refuses an id with no payload type registered for play S2C; false when the id
     * already has a receiver.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.PLAY_S2C.get(type.comp_2242()) == null) {
            throw new IllegalArgumentException("No play S2C payload type is registered for " + type.comp_2242());
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
