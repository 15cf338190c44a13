// Stand-in for the host game's interface net.minecraft.client.gui.layouts.LayoutElement: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.layouts;

/** A rectangle that can be placed. */
public interface LayoutElement {
    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setX(int x);

    void setY(int y);

    default void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }
}
