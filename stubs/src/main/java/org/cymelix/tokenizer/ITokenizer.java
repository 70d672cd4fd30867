/* Stand-in for the Cymelix host: a tokenizer. */
package org.cymelix.tokenizer;

import org.cymelix.util.Token;

public interface ITokenizer {

    enum StemmingMode {
        MATCHING
    }

    Token[] tokenizeWords(String str, StemmingMode stemmingMode);
}
