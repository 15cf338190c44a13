/*
 * Checks the cosmetics list from the bundled set and from a catalogue index in the game's cache.
 * The test writes an index with valid, unknown-slot, missing-model and clashing entries, reloads,
 * and checks which survive. With shield and totem cosmetics worn, it checks which stacks resolve
 * to held shield and totem skins. A finally block deletes the files, reloads, and restores the
 * configured selection so later tests see the bundled state.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.CosmeticsState;
import de.welrovel.client.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CosmeticsTest {
    /**
     * Builds one catalogue index entry. The extra text is appended inside the object, so it must
     * start with a comma.
     */
    private static String entry(String id, String slot, String extra) {
        return "{\"id\":\"" + id + "\",\"name\":\"Test " + id + "\",\"slot\":\"" + slot
                + "\",\"accent\":\"#3A7FFF\",\"icon\":\"minecraft:feather\"" + extra + "}";
    }

    @Test
    void theBundledListAndCatalogueEntriesAndHeldSkins() throws Exception {
        TestGame.inWorld();
        Cosmetics.reload();
        // Without catalogue files, custom_cape comes first, and the head slot holds the four
        // bundled head cosmetics in this order.
        assertEquals("custom_cape", Cosmetics.all().getFirst().id());
        assertEquals(List.of("star_halo", "crystal_crown", "flower_wreath", "fox_ears"),
                Cosmetics.bySlot(Slot.HEAD).stream().map(Cosmetic::id).toList());
        assertNull(Cosmetics.get("no_such_cosmetic"));

        Path dir = FabricLoader.getInstance().getGameDir().resolve("crimeclient-cache/catalog/cosmetics");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("t.bbmodel"), "{\"outliner\":[]}");
        // The six entries cover a plain wings entry and an unknown "tail" slot. They also cover a
        // model file that does not exist, an id that clashes with a built-in, a shield with scale
        // 2, and a totem with its own item model.
        Files.writeString(dir.resolve("index.json"), "[" + String.join(",",
                entry("t_wings", "wings", ",\"model\":\"t.bbmodel\""),
                entry("t_tail", "tail", ",\"model\":\"t.bbmodel\""),
                entry("t_missing", "head", ",\"model\":\"missing.bbmodel\""),
                entry("star_halo", "head", ",\"model\":\"t.bbmodel\""),
                entry("t_shield", "shield", ",\"model\":\"t.bbmodel\",\"scale\":2"),
                entry("t_totem", "totem", ",\"model\":\"t.bbmodel\",\"totem\":\"welrovel:t_totem\"")) + "]");
        // Everything from here on depends on the written files, so the finally block runs cleanup
        // even when an assertion fails.
        try {
            Cosmetics.reload();
            // unknown slots and missing models are skipped; a built-in keeps its own entry on a clash
            assertEquals(List.of("custom_cape", "t_wings", "star_halo", "t_shield", "t_totem", "phoenix_wings"),
                    Cosmetics.all().stream().map(Cosmetic::id).toList().subList(0, 6));
            // The accent #3A7FFF is read as an ARGB int with full alpha, giving 0xFF3A7FFF.
            assertEquals(0xFF3A7FFF, Cosmetics.get("t_wings").accent());
            assertEquals("Sternen-Heiligenschein", Cosmetics.get("star_halo").name());
            assertNull(Cosmetics.get("t_tail"));
            assertNull(Cosmetics.get("t_missing"));

            // the held shield and totem show the wearer's skins; a tagged shield shows its own tag only
            CosmeticsState.setMine(Map.of(Slot.SHIELD, "t_shield", Slot.TOTEM, "t_totem"));
            HeldSkins.Skin shield = HeldSkins.skinFor(new ItemStack(Items.SHIELD), null);
            assertEquals(2f, shield.scale());
            // The icon stack for the worn id resolves to the very same Skin object as the held
            // plain shield.
            assertSame(shield, HeldSkins.skinFor(HeldSkins.iconStack(Slot.SHIELD, "t_shield"), null));
            // An icon stack for an id no cosmetic has gets no skin, even though it is a shield.
            assertNull(HeldSkins.skinFor(HeldSkins.iconStack(Slot.SHIELD, "unknown"), null));
            // The totem is worn, but the shield lookup does not return a skin for a totem stack.
            assertNull(HeldSkins.skinFor(new ItemStack(Items.TOTEM_OF_UNDYING), null));
            // First-person draws use 1.3 while third-person keeps the entry's scale of 2.
            assertEquals(1.3f, HeldSkins.draw(shield, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND).scale(), 1e-5);
            assertEquals(2f, HeldSkins.draw(shield, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND).scale());

            TotemSkins.Skin totem = TotemSkins.skinFor(new ItemStack(Items.TOTEM_OF_UNDYING), null);
            assertEquals(Identifier.parse("welrovel:t_totem"), totem.itemModel());
            // Any stack whose item model is the totem cosmetic's model resolves to the same skin,
            // even if it is stone.
            ItemStack modelled = new ItemStack(Items.STONE);
            modelled.set(DataComponents.ITEM_MODEL, Identifier.parse("welrovel:t_totem"));
            assertSame(totem, TotemSkins.skinFor(modelled, null));
            // With nothing worn, neither the plain totem nor the plain shield gets a skin.
            CosmeticsState.setMine(Map.of());
            assertNull(TotemSkins.skinFor(new ItemStack(Items.TOTEM_OF_UNDYING), null));
            assertNull(HeldSkins.skinFor(new ItemStack(Items.SHIELD), null));
        } finally {
            Files.delete(dir.resolve("index.json"));
            Files.delete(dir.resolve("t.bbmodel"));
            Cosmetics.reload();
            CosmeticsState.setMine(CosmeticsConfig.selection());
        }
    }
}
