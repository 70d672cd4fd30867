/* Stand-in for the Cymelix host: an entry of a project. */
package org.cymelix.core.data;

public class SourceTextEntry {

    private final EntryKey key;
    private final int entryNum;

    public SourceTextEntry(EntryKey key, int entryNum) {
        this.key = key;
        this.entryNum = entryNum;
    }

    public EntryKey getKey() {
        return key;
    }

    public int entryNum() {
        return entryNum;
    }
}
