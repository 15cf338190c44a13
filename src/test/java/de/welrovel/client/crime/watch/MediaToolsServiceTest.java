/*
 * Runs MediaTools.ensure against the local fixture with a progress callback that ignores its text,
 * waiting at most 120 seconds. Each returned tool file must have the same SHA-256 digest as the
 * file MediaToolsServer serves under that name. ffmpeg must also be executable once it has been
 * unpacked.
 */
package de.welrovel.client.crime.watch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;
import standin.server.Http;
import standin.server.MediaToolsServer;

/** The media tools manifest from the replacement: yt-dlp and the zipped ffmpeg arrive verified. */
class MediaToolsServiceTest {
    @Test
    void manifestFetchAndVerify() throws Exception {
        Fixture.start();
        MediaTools.Tools tools = MediaTools.ensure(text -> {}).get(120, TimeUnit.SECONDS);
        assertEquals(Http.digest("SHA-256", MediaToolsServer.onPath("ffmpeg")), Http.digest("SHA-256", tools.ffmpeg()));
        assertEquals(Http.digest("SHA-256", MediaToolsServer.onPath("yt-dlp")), Http.digest("SHA-256", tools.ytdlp()));
        assertTrue(Files.isExecutable(tools.ffmpeg()));
    }
}
