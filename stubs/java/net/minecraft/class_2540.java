// Stand-in for Minecraft's PacketByteBuf (class_2540): the members the mod writes and reads, over a
// 1 MiB buffer (the game's limit for a custom payload); reading starts where writing stopped.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
    private boolean reading;

    private ByteBuffer reader() {
        if (!reading) {
            buffer.flip();
            reading = true;
        }
        return buffer;
    }

    public class_2540 method_10807(class_2338 pos) {
        buffer.putInt(pos.method_10263()).putInt(pos.method_10264()).putInt(pos.method_10260());
        return this;
    }

    public class_2338 method_10811() {
        return new class_2338(reader().getInt(), buffer.getInt(), buffer.getInt());
    }

    public class_2540 method_52964(boolean value) {
        buffer.put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return reader().get() != 0;
    }

    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        buffer.putInt(bytes.length).put(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = new byte[reader().getInt()];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
