// Stand-in for Minecraft's ClientWorld (class_638): keeps its blocks and the particles and sounds the
// mod adds to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_638 {
    private static final class_2680 AIR = new class_2248(class_4970.class_2251.method_9637()).method_9564();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    public final List<Particle> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    /**
     * Always stores and returns true, whereas Minecraft returns false when nothing changed.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        return true;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        // Velocity is dropped.
        particles.add(new Particle(parameters, x, y, z));
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        sounds.add(new Sound(sound, x, y, z, pitch));
    }

    public record Particle(class_2394 effect, double x, double y, double z) {
    }

    public record Sound(class_3414 sound, double x, double y, double z, float pitch) {
    }
}
