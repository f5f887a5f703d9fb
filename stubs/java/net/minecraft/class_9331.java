// Stand-in for Minecraft's ComponentType (class_9331): a key for an item stack's data.
package net.minecraft;

public interface class_9331<T> {
}
