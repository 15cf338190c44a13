// Stand-in for the host game's class com.mojang.logging.LogUtils: only the members the mod calls, written from its callers.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
    private LogUtils() {
    }

    public static Logger getLogger() {
        String caller = StackWalker.getInstance().walk(s -> s.skip(1).findFirst().map(StackWalker.StackFrame::getClassName).orElse("minecraft"));
        return LoggerFactory.getLogger(caller);
    }
}
