// Test helper: the outside-server replacements (started once for the whole test run, in a temporary
// folder) and the test game, whose queued client tasks the tests run while they wait.
package standin.server;

import de.welrovel.client.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;

public final class Fixture {
    public static final Path ROOT;

    static {
        try {
            // started before the game when this runs first, so the mod reads the properties at its start
            if (LocalServices.root() == null) {
                LocalServices.startAll(Files.createTempDirectory("welrovel-services"));
            }
            // ROOT is read back from LocalServices rather than from the new folder, so when the
            // services were started earlier the running ones are kept.
            ROOT = LocalServices.root();
            TestGame.get();
        } catch (Exception e) {
            // Wrapping the failure makes class initialization fail, so every later use of Fixture
            // throws NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Fixture() {}

    /** Starts the servers (once) before a test touches a class that reads their properties. */
    public static void start() {
    }

    /** Runs the client's queued tasks until the condition holds; false after 30 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Queued client tasks run before each check, so a condition that waits on client work
            // can become true; polls are 50 ms apart, about 600 in 30 s.
            Minecraft.getInstance().runTasks();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
