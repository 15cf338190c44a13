/*
 * Finds the first Windows media session whose string from vtable slot 6 contains "spotify" in any
 * case, and reports its title, artist, play state, length, position and sample time. It does this
 * by calling WinRT interfaces directly through their COM vtables with JNA. The first call to
 * spotify() runs init(), which loads combase, gets the session manager's activation factory and
 * waits on its asynchronous request to fill the shared static manager pointer. Each later query
 * walks the session list and hands the match to read(). Every COM pointer taken along the way is
 * released in a finally block. All vtable calls go through call(), and check() turns their
 * HRESULTs into IllegalStateExceptions, which spotify() catches.
 */
package de.welrovel.client.crime.social;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.welrovel.client.WelroVelClient;

import java.util.Locale;

/** Reads what Spotify is playing on Windows via the WinRT
 *  GlobalSystemMediaTransportControlsSessionManager, called through COM vtables. */
final class WindowsMedia {

    private WindowsMedia() {
    }

    /**
     * length and position are milliseconds from the timeline start, sampledAt is epoch
     * milliseconds of the position sample, and playing is true only for the PLAYING status.
     */
    record Info(String title, String artist, boolean playing, int length, int position, long sampledAt) {
    }

    /**
     * HSTRING handles travel as raw Pointers, and whoever obtains one frees it with
     * WindowsDeleteString.
     */
    private interface Combase extends Library {
        int RoInitialize(int threadingModel);

        int WindowsCreateString(WString source, int length, PointerByReference string);

        int WindowsDeleteString(Pointer string);

        Pointer WindowsGetStringRawBuffer(Pointer string, IntByReference length);

        int RoGetActivationFactory(Pointer classId, Guid.GUID.ByReference iid, PointerByReference factory);
    }

    private static final String MANAGER = "Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager";
    private static final Guid.GUID STATICS = new Guid.GUID("{2050C4EE-11A0-57DE-AED7-C97C70338245}");
    private static final Guid.GUID ASYNC_INFO = new Guid.GUID("{00000036-0000-0000-C000-000000000046}");
    /**
     * Subtracted from LastUpdatedTime's 100 ns ticks in read() so that dividing by 10,000 gives
     * milliseconds on the same scale as the System.currentTimeMillis() fallback.
     */
    private static final long EPOCH_TICKS = 116444736000000000L;

    /**
     * Only this PlaybackStatus value reports playing as true.
     */
    private static final int PLAYING = 4;

    /**
     * Set by init() and kept for the life of the process; manager's reference is never released,
     * so every query reuses it.
     */
    private static Combase combase;
    private static Pointer manager;
    /** Latched when initialization fails, so it is not tried again. */
    private static boolean failed;

    /**
     * Returns null when initialization already failed, no session matches or any COM call throws.
     * Only a failure while manager is still null latches failed; later errors are logged at debug
     * level and retried on the next call.
     */
    static Info spotify() {
        if (failed) {
            return null;
        }
        try {
            if (manager == null) {
                init();
            }
            PointerByReference out = new PointerByReference();
            // out is reused for every pointer result, so each value is copied into a local before
            // the next call overwrites it.
            check(call(manager, 7, out)); // GetSessions
            Pointer sessions = out.getValue();
            try {
                IntByReference size = new IntByReference();
                check(call(sessions, 7, size)); // get_Size
                for (int i = 0; i < size.getValue(); i++) {
                    check(call(sessions, 6, i, out)); // GetAt
                    Pointer session = out.getValue();
                    try {
                        // The first matching session is returned; the finally below still releases
                        // it, and non-matching sessions are released before the loop continues.
                        if (!string(session, 6).toLowerCase(java.util.Locale.ROOT).contains("spotify")) {
                            continue;
                        }
                        return read(session);
                    } finally {
                        release(session);
                    }
                }
                return null;
            } finally {
                release(sessions);
            }
        } catch (RuntimeException | LinkageError e) {
            // LinkageError also covers Native.load when combase cannot be loaded, which latches
            // failed through this branch.
            if (manager == null) {
                failed = true;
                WelroVelClient.LOGGER.info("Spotify status: Windows media overlay not available, using the window title", e);
            } else {
                WelroVelClient.LOGGER.debug("Spotify status: media overlay request failed", e);
            }
            return null;
        }
    }

    /**
     * Reports true before any attempt; it turns false only after initialization has failed.
     */
    static boolean available() {
        return !failed;
    }

    private static void init() {
        combase = Native.load("combase", Combase.class);
        // The HRESULT of RoInitialize is ignored, so an already initialized thread does not stop
        // init().
        combase.RoInitialize(1); // RO_INIT_MULTITHREADED
        PointerByReference name = new PointerByReference();
        check(combase.WindowsCreateString(new WString(MANAGER), MANAGER.length(), name));
        PointerByReference statics = new PointerByReference();
        try {
            Guid.GUID.ByReference iid = new Guid.GUID.ByReference(STATICS);
            check(combase.RoGetActivationFactory(name.getValue(), iid, statics));
        } finally {
            // The class-name HSTRING is only needed for the factory lookup, so it is deleted
            // whether or not that lookup succeeds.
            combase.WindowsDeleteString(name.getValue());
        }
        PointerByReference op = new PointerByReference();
        try {
            // The operation returned here is owned by await(), which releases it; the statics
            // interface is released right after the request starts.
            check(call(statics.getValue(), 6, op)); // RequestAsync
        } finally {
            release(statics.getValue());
        }
        manager = await(op.getValue());
    }

    private static Info read(Pointer session) {
        PointerByReference out = new PointerByReference();
        check(call(session, 7, out)); // TryGetMediaPropertiesAsync
        Pointer props = await(out.getValue());
        String title;
        String artist;
        try {
            title = string(props, 6);  // Title
            artist = string(props, 9); // Artist
        } finally {
            release(props);
        }
        int status;
        check(call(session, 9, out)); // GetPlaybackInfo
        Pointer playback = out.getValue();
        IntByReference st = new IntByReference();
        try {
            check(call(playback, 7, st)); // PlaybackStatus
            status = st.getValue();
        } finally {
            release(playback);
        }
        check(call(session, 8, out)); // GetTimelineProperties
        Pointer timeline = out.getValue();
        LongByReference start = new LongByReference();
        LongByReference end = new LongByReference();
        LongByReference pos = new LongByReference();
        LongByReference updated = new LongByReference();
        try {
            check(call(timeline, 6, start));   // StartTime
            check(call(timeline, 7, end));     // EndTime
            check(call(timeline, 10, pos));    // Position
            check(call(timeline, 11, updated)); // LastUpdatedTime (FILETIME 100ns)
        } finally {
            release(timeline);
        }
        // Timeline values are 100 ns ticks, so dividing by 10,000 gives milliseconds. For example,
        // start 0 and end 2,000,000,000 give a length of 200,000 ms, and position 600,000,000
        // gives 60,000 ms. Negative differences clamp to 0.
        int length = (int) Math.max(0L, (end.getValue() - start.getValue()) / 10_000L);
        int position = (int) Math.max(0L, (pos.getValue() - start.getValue()) / 10_000L);
        // A LastUpdatedTime not above EPOCH_TICKS, such as 0, falls back to the current time.
        long sampledAt = updated.getValue() > EPOCH_TICKS
                ? (updated.getValue() - EPOCH_TICKS) / 10_000L : System.currentTimeMillis();
        return new Info(title, artist, status == PLAYING, length, position, sampledAt);
    }

    /**
     * Polls IAsyncInfo.Status every 10 ms, at most 200 times. It then requires Completed and
     * fetches the result from slot 8. The IAsyncInfo and op are always released, and the caller
     * owns the returned pointer.
     */
    private static Pointer await(Pointer op) {
        try {
            PointerByReference info = new PointerByReference();
            Guid.GUID.ByReference iid = new Guid.GUID.ByReference(ASYNC_INFO);
            check(call(op, 0, iid, info)); // IUnknown.QueryInterface
            try {
                IntByReference status = new IntByReference();
                for (int i = 0; i < 200; i++) { // up to 2 s
                    check(call(info.getValue(), 7, status)); // IAsyncInfo.Status
                    if (status.getValue() != 0) { // 0 = Started
                        break;
                    }
                    Thread.sleep(10);
                }
                // This covers both a poll that timed out while still at 0 and any other final
                // status.
                if (status.getValue() != 1) { // 1 = Completed
                    throw new IllegalStateException("media request status " + status.getValue());
                }
            } finally {
                release(info.getValue());
            }
            PointerByReference result = new PointerByReference();
            check(call(op, 8, result)); // IAsyncOperation.GetResults
            return result.getValue();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is wrapped, so callers up the
            // stack still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            release(op);
        }
    }

    /**
     * Calls a getter that returns an HSTRING. A null handle is WinRT's empty string and gives "".
     * The characters are copied into a Java String before the handle is deleted.
     */
    private static String string(Pointer obj, int method) {
        PointerByReference h = new PointerByReference();
        check(call(obj, method, h));
        if (h.getValue() == null) {
            return "";
        }
        try {
            IntByReference length = new IntByReference();
            Pointer chars = combase.WindowsGetStringRawBuffer(h.getValue(), length);
            return chars == null ? "" : new String(chars.getCharArray(0, length.getValue()));
        } finally {
            combase.WindowsDeleteString(h.getValue());
        }
    }

    /** COM dispatch: calls the method in the given vtable slot, with the object as first argument. */
    private static int call(Pointer obj, int index, Object... args) {
        // The first pointer-sized word of a COM object is its vtable. Slot index times pointer
        // size locates the function, so slot 7 on a 64-bit JVM sits at byte offset 56.
        Pointer vtable = obj.getPointer(0);
        Function f = Function.getFunction(vtable.getPointer((long) index * Native.POINTER_SIZE));
        // The object is prepended as the implicit this argument that COM methods expect.
        Object[] all = new Object[args.length + 1];
        all[0] = obj;
        System.arraycopy(args, 0, all, 1, args.length);
        // Every method is invoked as returning a 32-bit int, which for these methods is the
        // HRESULT.
        return f.invokeInt(all);
    }

    /**
     * Tolerates null so that finally blocks can release pointers an earlier failing call never
     * set.
     */
    private static void release(Pointer obj) {
        if (obj != null) {
            call(obj, 2); // IUnknown.Release
        }
    }

    private static void check(int hr) {
        // Negative values are failure HRESULTs, while zero and positive success codes pass. For
        // example, -2147467259 is reported as "HRESULT 0x80004005".
        if (hr < 0) {
            throw new IllegalStateException(String.format("HRESULT 0x%08X", hr));
        }
    }
}
