/* Stand-in for the Cymelix host: the similarity of two token lists. */
package org.cymelix.core.matching;

import org.cymelix.util.Token;

public class FuzzyMatcher {

    /** 100 x (longer length - distance) / longer length; 0 when both are empty. */
    public static int calcSimilarity(ISimilarityCalculator distance, Token[] str, Token[] cand) {
        int length = Math.max(1, Math.max(str.length, cand.length));
        return 100 * (length - distance.compute(str, cand)) / length;
    }
}
