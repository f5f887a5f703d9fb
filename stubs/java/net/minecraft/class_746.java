// Stand-in for Minecraft's ClientPlayerEntity (class_746): a position only.
package net.minecraft;

public class class_746 {
    private final class_2338 blockPos;

    public class_746(class_2338 blockPos) {
        this.blockPos = blockPos;
    }

    public class_2338 method_24515() {
        return blockPos;
    }
}
