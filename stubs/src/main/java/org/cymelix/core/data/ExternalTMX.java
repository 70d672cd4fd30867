/* Stand-in for the Cymelix host: the entries of one TMX file. */
package org.cymelix.core.data;

import java.util.List;

public class ExternalTMX {

    private final List<PrepareTMXEntry> entries;

    public ExternalTMX(List<PrepareTMXEntry> entries) {
        this.entries = entries;
    }

    public List<PrepareTMXEntry> getEntries() {
        return entries;
    }
}
