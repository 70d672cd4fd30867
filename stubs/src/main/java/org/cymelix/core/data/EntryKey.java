/* Stand-in for the Cymelix host: what tells one entry of a project from another. */
package org.cymelix.core.data;

import java.util.Objects;

public class EntryKey {
    public final String file;
    public final String sourceText;
    public final String id;
    public final String path;

    public EntryKey(String file, String sourceText, String id, String path) {
        this.file = file;
        this.sourceText = sourceText;
        this.id = id;
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EntryKey)) {
            return false;
        }
        EntryKey key = (EntryKey) other;
        return Objects.equals(file, key.file) && Objects.equals(sourceText, key.sourceText)
                && Objects.equals(id, key.id) && Objects.equals(path, key.path);
    }

    /** The same number in every run: it is made from the strings' hash codes only. */
    @Override
    public int hashCode() {
        return Objects.hash(file, sourceText, id, path);
    }

    @Override
    public String toString() {
        return "[" + file + ", " + id + ", " + path + "] " + sourceText;
    }
}
