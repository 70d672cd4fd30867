/* Stand-in for the Cymelix host: words by java.text.BreakIterator, lower-cased. */
package org.cymelix.tokenizer;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import org.cymelix.util.Token;

public class DefaultTokenizer implements ITokenizer {

    /** The words of str, without spaces and punctuation. */
    @Override
    public Token[] tokenizeWords(String str, StemmingMode stemmingMode) {
        List<Token> tokens = new ArrayList<>();
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(str);
        for (int start = words.first(), end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            String word = str.substring(start, end);
            if (word.codePoints().anyMatch(Character::isLetterOrDigit)) {
                tokens.add(new Token(word.toLowerCase()));
            }
        }
        return tokens.toArray(new Token[0]);
    }
}
