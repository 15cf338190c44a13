package de.welrovel.client.crime.watch;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;

import org.jspecify.annotations.Nullable;

/** One thing that can be playing, kept in step with the wanted playback. */
public class Target {
    /** Past this we jump rather than letting it creep back on its own. */
    static final long MAX_DRIFT_MS = 1500;

    private final int channels;
    private @Nullable Playback wanted;
    private @Nullable VideoPlayer player;
    private @Nullable String loading;
    private @Nullable String status;
    private @Nullable String failed;
    /** Bumped on every load and release, so a slow result for an older request is ignored. */
    private int request;
    private long loadMs = 1500;
    private long startedAt;
    private boolean waitingForPicture;
    private long lastSeekAt;

    public Target(int channels) {
        this.channels = channels;
    }

    public @Nullable Playback wanted() {
        return wanted;
    }

    public void set(@Nullable Playback playback) {
        // Setting the same link again keeps failed, so a failed link is not retried just because
        // it was wanted again.
        if (playback == null || wanted == null || !playback.link().equals(wanted.link())) failed = null;
        wanted = playback;
    }

    public @Nullable VideoPlayer player() {
        return player;
    }

    public @Nullable String status() {
        return status;
    }

    public void tick(boolean active, float volume) {
        // An inactive target drops its player and any pending load at once.
        Playback want = active ? wanted : null;
        if (want == null) {
            release();
            return;
        }
        // A changed quality needs a new player even for the same link.
        if (player != null && (!player.media().link().equals(want.link()) || player.height != wantedHeight())) {
            release();
        }
        if (player == null) {
            // One try per link: a failed link is not loaded again until a different one is wanted.
            if (!want.link().equals(loading) && !want.link().equals(failed)) load(want.link());
            // The load finishes asynchronously; the player is picked up on a later tick.
            return;
        }
        player.setVolume(volume);

        long now = System.currentTimeMillis();
        if (waitingForPicture && !player.loading()) {
            waitingForPicture = false;
            // The measured start-up time is clamped to 300–8000 ms, so a 12000 ms start counts as
            // 8000 ms.
            loadMs = Math.min(8000L, Math.max(300L, now - startedAt));
        }

        if (want.playing()) {
            if (!player.playing()) {
                // A live stream starts wherever it is; a file starts ahead by the measured load
                // time, so it is in step once the picture arrives.
                start(want.expectedMs() + (player.media().live() ? 0 : loadMs), now);
            } else if (!player.media().live() && !player.loading() && !player.ended()
                    && now - lastSeekAt > 4000
                    && Math.abs(player.positionMs() - want.expectedMs()) > MAX_DRIFT_MS) {
                lastSeekAt = now;
                start(want.expectedMs() + loadMs, now);
            }
        } else {
            if (player.playing()) player.pause();
            // While paused, only move if off by more than 50 ms, because a seek restarts ffmpeg.
            if (Math.abs(player.positionMs() - want.positionMs()) > 50) player.seek(want.positionMs());
        }
    }

    private static int wantedHeight() {
        return Modules.watchQuality == null || Modules.watchQuality.index() == 0 ? 480 : 720;
    }

    private void start(long positionMs, long now) {
        startedAt = now;
        waitingForPicture = true;
        player.play(positionMs);
    }

    private void load(String link) {
        Minecraft mc = Minecraft.getInstance();
        // The id is captured so each callback below can tell whether its request is still the
        // current one.
        int id = ++request;
        loading = link;
        status = Lang.tr("Lädt …");
        int height = wantedHeight();

        // Every result is moved to the client thread with mc.execute before any field is touched.
        MediaTools.ensure(text -> mc.execute(() -> {
            if (id == request) status = text;
        })).thenApplyAsync(tools -> {
            mc.execute(() -> {
                if (id == request) status = Lang.tr("Video wird gesucht …");
            });
            try {
                return new VideoPlayer(tools, MediaSource.resolve(tools, link, height), height, channels);
            } catch (Exception e) {
                // Wrapped unchecked; whenComplete then receives a completion exception whose cause
                // is this, and the unwrapping below reaches it.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }, Watch.EXECUTOR).whenComplete((created, error) -> mc.execute(() -> {
            if (id != request) {
                // A player built for a superseded request is closed, so its processes and texture
                // do not linger.
                if (created != null) created.close();
                return;
            }
            loading = null;
            status = null;
            if (error != null) {
                Throwable cause = error.getCause() != null ? error.getCause() : error;
                WelroVelClient.LOGGER.warn("Watch party: could not play {}", link, cause);
                failed = link;
                Watch.error(cause.getMessage() == null ? cause.toString() : cause.getMessage());
                return;
            }
            player = created;
        }));
    }

    public void release() {
        // Bumping request makes any load still in flight discard its result.
        request++;
        loading = null;
        status = null;
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
