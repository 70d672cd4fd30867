/* Stand-in for the Cymelix host: the base of the machine translators. */
package org.cymelix.core.machinetranslators;

import org.cymelix.util.Language;

public abstract class BaseTranslate {

    public abstract String getName();

    protected abstract String getPreferenceName();

    /** The translation of text, or null. */
    public abstract String translate(Language sLang, Language tLang, String text) throws Exception;
}
