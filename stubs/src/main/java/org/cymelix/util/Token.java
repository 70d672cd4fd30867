/* Stand-in for the Cymelix host: a word. */
package org.cymelix.util;

public class Token {

    private final String text;

    public Token(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Token && ((Token) other).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
