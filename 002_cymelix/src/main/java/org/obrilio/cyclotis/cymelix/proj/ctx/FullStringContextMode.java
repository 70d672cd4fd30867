/*
 * Turns entries into plain string context values: an entry gets "key:" plus its key's toString, a
 * source text's default gets "default:" plus that text, and convert returns values unchanged.
 */
package org.obrilio.cyclotis.cymelix.proj.ctx;

import org.cymelix.core.data.SourceTextEntry;

/**
 * Context-mode which simply uses the complete <code>String</code> representation
 * of the key as distinct value.
 * 
 */
public class FullStringContextMode extends StringContextMode {

	public boolean isDefault(String value) {
		// Null, empty and any value starting with "default" count as default; entry values start
		// with "key:", so they never fall into this case.
		return value == null || value.equals("") || value.startsWith("default");
	}

	public boolean isDefault(SourceTextEntry key, String value) {
		return value == null || value.equals("") || value.startsWith("default");
	}

	public boolean isCorrectKey(SourceTextEntry key, String value) {
		return nonDefaultValueForEntry(key).equals(value);
	}

	@Override
	public String nonDefaultValueForEntry(SourceTextEntry key) {
		return "key:" + key.getKey().toString();
	}

	@Override
	public String defaultValueForSource(String sourceText) {
		return "default:" + sourceText;
	}

	@Override
	protected String convert(String val) {
		return val;
	}

	public String toString() {
		return "entryKey.toString";
	}

	@Override
	public boolean isUnique() {
		return true;
	}

}
