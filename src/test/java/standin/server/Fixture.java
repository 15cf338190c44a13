// Test helper: starts the outside-server replacements once for the whole test run, in a temporary
// folder, with a game stand-in whose queued client tasks the tests run while they wait.
package standin.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;

public final class Fixture {
    public static final Path ROOT;

    static {
        try {
            Path dir = Files.createTempDirectory("welrovel-services");
            ROOT = dir.resolve("services");
            LocalServices.startAll(ROOT);
            if (Minecraft.getInstance() == null) {
                new Minecraft(dir.resolve("game"));
            }
        } catch (Exception e) {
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
            Minecraft.getInstance().runTasks();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
