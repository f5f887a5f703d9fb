// Stand-in for Minecraft's BlockState (class_2680).
package net.minecraft;

/**
 * Keeps only its block, no properties.
 */
public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }
}
