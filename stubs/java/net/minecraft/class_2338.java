// Stand-in for Minecraft's BlockPos (class_2338).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_2338(int x, int y, int z) {
    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    public class_2338 method_10095() {
        return method_10069(0, 0, -1);
    }

    public class_2338 method_10072() {
        return method_10069(0, 0, 1);
    }

    public class_2338 method_10078() {
        return method_10069(1, 0, 0);
    }

    public class_2338 method_10067() {
        return method_10069(-1, 0, 0);
    }

    /** Every position of the box between the two corners, both included. */
    public static Iterable<class_2338> method_10097(class_2338 start, class_2338 end) {
        // Builds every position up front, each a new object, whereas Minecraft's iterate yields
        // one reused mutable position lazily.
        List<class_2338> positions = new ArrayList<>();
        for (int z = Math.min(start.z, end.z); z <= Math.max(start.z, end.z); z++) {
            for (int y = Math.min(start.y, end.y); y <= Math.max(start.y, end.y); y++) {
                for (int x = Math.min(start.x, end.x); x <= Math.max(start.x, end.x); x++) {
                    positions.add(new class_2338(x, y, z));
                }
            }
        }
        return positions;
    }
}
