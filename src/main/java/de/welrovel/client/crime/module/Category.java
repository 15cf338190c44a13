package de.welrovel.client.crime.module;

/**
 * The fixed set of menu categories. Membership and base order live here; the <em>displayed</em> order
 * and names are a player choice and live in {@link CategoryLayout}.
 */
public enum Category
{
    HUD("HUD", "minecraft:clock"),
    COMBAT("Kampf", "minecraft:iron_sword"),
    VISUAL("Optik", "minecraft:spyglass"),
    UTILITY("Nützlich", "minecraft:feather"),
    PERFORMANCE("Leistung", "minecraft:redstone"),
    SOCIAL("Sozial", "minecraft:name_tag"),
    STYLE("Stil", "minecraft:red_dye");

    public final String label;
    /** Item id used as this category's menu icon. */
    public final String icon;

    Category(String label, String icon)
    {
        this.label = label;
        this.icon = icon;
    }
}
