/* Stand-in for the Cymelix host: its log, on stderr. */
package org.cymelix.util;

import java.text.MessageFormat;

public class Log {

    public static void log(String message) {
        System.err.println(message);
    }

    public static void logErrorRB(Throwable ex, String key, Object... params) {
        log(MessageFormat.format(OStrings.getString(key), params) + ": " + ex);
    }
}
