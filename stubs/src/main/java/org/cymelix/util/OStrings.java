/* Stand-in for the Cymelix host: its message bundle. */
package org.cymelix.util;

import java.util.ResourceBundle;

public class OStrings {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("org/cymelix/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }
}
