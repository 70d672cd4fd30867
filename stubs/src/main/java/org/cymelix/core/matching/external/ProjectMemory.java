/* Stand-in for the Cymelix host: what it reads from an external memory of a project. */
package org.cymelix.core.matching.external;

import java.util.function.Predicate;

import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.SourceTextEntry;

public class ProjectMemory {

    /** A translation read back with the tests of the entries that it applies to. */
    public static class ContextTMXEntry extends PrepareTMXEntry {
        /** Whether this is the default translation for the given entry. */
        public Predicate<SourceTextEntry> isDefaultFor;
        /** Whether this is the given entry's own (alternative) translation. */
        public Predicate<SourceTextEntry> isAlternativeFor;
    }
}
