// Stand-in for Minecraft's ModelTransformationMode (class_811): GUI, GROUND and FIXED, in the game's
// order.
package net.minecraft;

public enum class_811 {
    field_4317,
    field_4318,
    field_4319
}
