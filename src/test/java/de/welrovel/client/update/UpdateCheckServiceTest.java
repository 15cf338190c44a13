/*
 * Checks what the update check answers as jars appear in the local replacement's updates folder.
 * UpdateCheck's static latest() and sha256(Path) are reached by reflection. With one jar, the
 * answer's sha256 must match that jar. After a second jar dated a minute later is added, the
 * answer's file and sha256 must name the newer jar and no longer match the first.
 */
package de.welrovel.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/**
 * The update check against its local replacement. The test runs from classes, not a jar, so the
 * check's own steps (latest() and sha256(jar)) are called directly.
 */
class UpdateCheckServiceTest {
    @Test
    void upToDateThenNewJarOffered() throws Exception {
        // The empty start() only forces Fixture's static initializer to run, which starts the
        // local services once and sets ROOT.
        Fixture.start();
        Path updates = Fixture.ROOT.resolve("updates");
        Files.createDirectories(updates);
        Method latest = UpdateCheck.class.getDeclaredMethod("latest");
        Method sha256 = UpdateCheck.class.getDeclaredMethod("sha256", Path.class);
        // Needed before invoke when a declared method is not public; the null receivers below mean
        // both methods are static.
        latest.setAccessible(true);
        sha256.setAccessible(true);

        Path own = Files.write(updates.resolve("crimeclient-1.jar"), new byte[]{1, 2, 3});
        JsonObject answer = (JsonObject) latest.invoke(null);
        assertEquals(sha256.invoke(null, own), answer.get("sha256").getAsString());

        Path next = Files.write(updates.resolve("crimeclient-2.jar"), new byte[]{4, 5, 6});
        // Dating the second jar 60 s after the first keeps the two apart even when both writes
        // land in the same clock tick.
        Files.setLastModifiedTime(next, FileTime.fromMillis(Files.getLastModifiedTime(own).toMillis() + 60_000));
        answer = (JsonObject) latest.invoke(null);
        assertEquals("crimeclient-2.jar", answer.get("file").getAsString());
        assertEquals(sha256.invoke(null, next), answer.get("sha256").getAsString());
        assertNotEquals(sha256.invoke(null, own), answer.get("sha256").getAsString());
    }
}
