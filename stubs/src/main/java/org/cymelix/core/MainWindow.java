/* Stand-in for the Cymelix host: its main window, which shows errors on stderr. */
package org.cymelix.core;

import org.cymelix.util.Log;

public class MainWindow {

    public void displayErrorRB(Throwable ex, String key, Object... params) {
        Log.logErrorRB(ex, key, params);
    }
}
