// Stand-in for the host game's class net.minecraft.client.renderer.rendertype.TextureTransform: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.rendertype;

public class TextureTransform {
    public static final TextureTransform DEFAULT_TEXTURING = new TextureTransform("default_texturing");
    public static final TextureTransform GLINT_TEXTURING = new TextureTransform("glint_texturing");
    public static final TextureTransform ENTITY_GLINT_TEXTURING = new TextureTransform("entity_glint_texturing");
    public static final TextureTransform ARMOR_ENTITY_GLINT_TEXTURING = new TextureTransform("armor_entity_glint_texturing");

    private final String name;

    public TextureTransform(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
