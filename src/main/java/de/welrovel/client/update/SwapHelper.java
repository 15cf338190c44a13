package de.welrovel.client.update;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Optional;

/**
 * Runs in its OWN short-lived process. Once the game is fully closed (the jar is
 * unlocked at last, and Windows in particular keeps the old jar locked for the whole
 * run) it replaces the old mod jar with the downloaded one, and otherwise does
 * nothing. Has to be a separate process: the game loads mods from the jar itself and
 * so keeps holding that jar.
 */
public final class SwapHelper {
    private SwapHelper() {
    }

    /**
     * Arguments in order: game pid, old jar, downloaded .part, final target, checksum file, log
     * file. A missing or non-numeric argument throws before anything is logged.
     */
    public static void main(String[] args) throws Exception {
        final long pid = Long.parseLong(args[0]);
        final Path old = Path.of(args[1]), part = Path.of(args[2]), target = Path.of(args[3]);
        final Path sum = Path.of(args[4]), log = Path.of(args[5]);

        log(log, "waiting for game " + pid);

        // If the pid is already gone, the handle is empty and the wait is skipped.
        Optional<ProcessHandle> game = ProcessHandle.of(pid);
        while (game.isPresent() && game.get().isAlive()) {
            Thread.sleep(500);
        }

        // the jar lock can still lag behind the process ending, so retry the delete
        // for up to 40 attempts, half a second apart
        for (int i = 0; i < 40 && Files.exists(old); i++) {
            try {
                Files.deleteIfExists(old);
            } catch (IOException still) {
                Thread.sleep(500);
            }
        }
        // Giving up here leaves the .part and its checksum untouched, so the next start can still
        // resume them.
        if (Files.exists(old)) {
            log(log, "old jar still locked, nothing changed: " + old);
            return;
        }

        // The checksum file goes only after the move succeeded. If the move throws, the checksum
        // stays beside the .part.
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        Files.deleteIfExists(sum);
        log(log, "installed " + target);
    }

    /**
     * Logging failures are swallowed so a missing log folder never stops the swap.
     */
    private static void log(Path log, String text) {
        try {
            Files.writeString(log, LocalDateTime.now() + " " + text + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }
}
