/* Stand-in for the Cymelix host: a distance between two token lists. */
package org.cymelix.core.matching;

import org.cymelix.util.Token;

public interface ISimilarityCalculator {

    int compute(Token[] str, Token[] to);
}
