// Stand-in for Minecraft's SoundCategory (class_3419): the categories the mod plays in.
package net.minecraft;

public enum class_3419 {
    field_15252,
    field_15245
}
