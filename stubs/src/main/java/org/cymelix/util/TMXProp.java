/* Stand-in for the Cymelix host: a property of a translation unit. */
package org.cymelix.util;

public class TMXProp {

    private final String type;
    private final String value;

    public TMXProp(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
