/*
 * Lists the wardrobe equip slots, each carrying a lookup key, a display label and a vanilla item
 * id used as its icon; byKey maps a stored key string back to its constant.
 */
package de.welrovel.client.cosmetic;

/** The equip slots of the wardrobe. */
public enum Slot {
    WINGS("wings", "Flügel", "minecraft:elytra"),
    HEAD("head", "Kopf", "minecraft:golden_helmet"),
    BACK("back", "Rücken", "minecraft:bundle"),
    CAPE("cape", "Umhang", "minecraft:white_banner"),
    PET("pet", "Begleiter", "minecraft:lead"),
    AURA("aura", "Aura", "minecraft:nether_star"),
    TOTEM("totem", "Totem", "minecraft:totem_of_undying"),
    SHIELD("shield", "Schild", "minecraft:shield"),
    MACE("mace", "Streitkolben", "minecraft:mace");

    public final String key;
    public final String label;
    /** Vanilla item id used as the slot's icon. */
    public final String icon;

    Slot(String key, String label, String icon) {
        this.key = key;
        this.label = label;
        this.icon = icon;
    }

    /**
     * Linear scan over all constants comparing key exactly; returns null for any string no
     * constant uses, including null itself.
     */
    public static Slot byKey(String key) {
        for (Slot s : values()) if (s.key.equals(key)) return s;
        return null;
    }
}
