/* Stand-in for the Cymelix host: the edit distance counted in tokens. */
package org.cymelix.core.matching;

import org.cymelix.util.Token;

public class LevenshteinDistance implements ISimilarityCalculator {

    @Override
    public int compute(Token[] str, Token[] to) {
        int[] previous = new int[to.length + 1];
        int[] current = new int[to.length + 1];
        for (int j = 0; j <= to.length; j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= str.length; i++) {
            current[0] = i;
            for (int j = 1; j <= to.length; j++) {
                int cost = str[i - 1].equals(to[j - 1]) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[to.length];
    }
}
