package de.welrovel.client.crime.gui.anim;

/** Animierte Hover- und Zustandswerte eines Widgets. */
public interface WidgetMotion {
    /** Animierter Hover-Wert. */
    float welrovel$hover(boolean hovered);

    /** Animierter An/Aus-Zustand. */
    float welrovel$state(boolean on);
}
