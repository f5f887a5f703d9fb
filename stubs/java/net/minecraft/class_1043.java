// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): holds its image, uploads nothing.
package net.minecraft;

public class class_1043 {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }
}
