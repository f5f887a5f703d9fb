// Stand-in for Minecraft's RenderSystem: nothing is drawn, so blending has nothing to change.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }
}
