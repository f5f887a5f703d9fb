/*
 * Checks that an altar payload opens the invocation screen and that a later payload for the same
 * altar redraws it. Each payload goes through the host's codec and receiver, then a tick runs, and
 * the screen's texts are compared in drawing order.
 */
package fr.talvaza.minecraft.gacha.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import host.GameHost;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class InvocationScreenTest {
    @Test
    void altarPayloadOpensTheScreenWithTheAltarsState() throws Exception {
        GameHost.start();
        class_2338 altar = new class_2338(3, 64, -7);

        GameHost.deliver(new InvocationPayload(altar, true, false, "{}"));
        // GameHost.tick runs the client tasks queued so far before the tick event, so any work the
        // receiver handed to the client is done before the checks.
        GameHost.tick();
        assertInstanceOf(InvocationScreen.class, class_310.method_1551().field_1755);
        assertEquals(List.of("Invocation Altar", "Altar at 3, 64, -7", "Structure complete"), texts());

        GameHost.deliver(new InvocationPayload(altar, false, false, "{\"message\": \"Place the pillars.\"}"));
        GameHost.tick();
        assertEquals(List.of("Invocation Altar", "Altar at 3, 64, -7", "Structure incomplete", "Place the pillars."), texts());
    }

    private static List<String> texts() {
        // Expects an open screen, since renderScreen returns null when none is open.
        return GameHost.renderScreen().texts.stream().map(class_332.Drawn::text).toList();
    }
}
