// Stand-in for Minecraft's TextureManager (class_1060): keeps the dynamic textures registered, under
// ids numbered per prefix as the game numbers them.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    public final Map<class_2960, class_1043> textures = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public class_2960 method_4617(String prefix, class_1043 texture) {
        int number = counters.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60656("dynamic/" + prefix + "_" + number);
        textures.put(id, texture);
        return id;
    }
}
