/* Stand-in for the Cymelix host: its main window, which shows errors on stderr. */
package org.cymelix.core;

import java.text.MessageFormat;

import org.cymelix.util.OStrings;

public class MainWindow {

    public void displayErrorRB(Throwable ex, String key, Object... params) {
        System.err.println(MessageFormat.format(OStrings.getString(key), params) + ": " + ex);
    }
}
