// Stand-in for Minecraft's NativeImage (class_1011): pixels in the game's ABGR layout, kept in a Java
// array; read decodes PNG and JPEG with ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Unlike the game's read, which takes only PNG data through STB, this stub decodes any format
     * ImageIO can read.
     */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage source = ImageIO.read(stream);
        if (source == null) {
            throw new IOException("Not a readable image");
        }
        class_1011 image = new class_1011(source.getWidth(), source.getHeight(), true);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = source.getRGB(x, y);
                image.method_4305(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return image;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_4315(int x, int y) {
        return pixels[index(x, y)];
    }

    public void method_4305(int x, int y, int color) {
        pixels[index(x, y)] = color;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside a " + width + "x" + height + " image");
        }
        return y * width + x;
    }

    /**
     * Closing frees nothing here, while the game's close releases the image's native memory.
     */
    @Override
    public void close() {
    }
}
