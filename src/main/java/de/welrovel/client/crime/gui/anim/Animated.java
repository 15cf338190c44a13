package de.welrovel.client.crime.gui.anim;

/**
 * Ein Screen, dessen Oeffnen und Schliessen ueber ein {@link ScreenMotion} laeuft.
 * Nur Screens, die das implementieren, werden beim Schliessen ausblendend
 * weitergezeichnet.
 */
public interface Animated {
    /** Die Bewegung dieses Screens. */
    ScreenMotion motion();

    /** Ob beim Schliessen auch der Hintergrund ausblendend gezeichnet wird. */
    default boolean ghostBackground() { return true; }

    /** Ob der Screen beim Schliessen ausblendend weitergezeichnet wird. */
    default boolean ghostContent() { return true; }
}
