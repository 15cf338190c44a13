/*
 * Runs the compat modules with their target mods absent. Only the install settings show. Ticking
 * neither looks up a dynamic-lights config nor changes the module's enabled state. Sharing reports
 * false and the voice head is not split. Asking for either settings screen leaves the current
 * screen in place.
 */
package de.welrovel.client.compat;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.compat.xaero.XaeroCompat;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelPart;
import org.junit.jupiter.api.Test;

/** The other mods are absent here, as for a user without them: the compat parts stay dormant. */
class CompatAbsentTest {

    /**
     * Lists the ids of the settings a module currently shows, so whole lists can be compared in
     * order.
     */
    private static List<String> visible(Module m) {
        return m.visibleSettings().stream().map(s -> s.id).toList();
    }

    @Test
    void withoutTheModsOnlyInstallEntriesShowAndNothingIsTouched() {
        Minecraft mc = TestGame.inWorld();
        assertEquals(List.of("install"), visible(Modules.dynamicLights));
        assertEquals(List.of("install_minimap", "install_worldmap"), visible(Modules.xaero));
        assertEquals(List.of("install"), visible(Modules.voxy));

        // The enabled state is read before ticking so the test can show that ticks leave it
        // unchanged.
        boolean lights = Modules.dynamicLights.enabled();
        TestGame.run("tick 12");
        assertNull(DynamicLightsCompat.currentMode(), "no config was looked up");
        assertEquals(lights, Modules.dynamicLights.enabled());
        assertFalse(XaeroCompat.sharing(), "no sharing, whatever the module says");
        assertNull(VoiceHead.split(new ModelPart(Map.of())), "the head is never split");

        // The screen before the calls is kept so assertSame can prove neither call replaced it.
        Screen before = mc.gui.screen();
        DynamicLightsCompat.openSettings(mc);
        VoxyCompat.openSettings(mc);
        assertSame(before, mc.gui.screen(), "a missing settings screen leaves the current one");
    }
}
