/* Stand-in for the Cymelix host: a translation unit. */
package org.cymelix.core.data;

import java.util.List;

import org.cymelix.util.TMXProp;

public class PrepareTMXEntry {
    public String source;
    public String translation;
    public String note;
    public String creator;
    public String changer;
    public long creationDate;
    public long changeDate;
    public List<TMXProp> otherProperties;
}
