// Stand-in for Minecraft's RegistryByteBuf (class_9129): a PacketByteBuf; no registry is read.
package net.minecraft;

public class class_9129 extends class_2540 {
}
