/* Stand-in for the Cymelix host: a language. */
package org.cymelix.util;

public class Language {

    private final String code;

    public Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
