/*
 * Stores an IntContextMode's values as strings: the values it produces are the wrapped numbers in
 * decimal via toString, and text read back is parsed with Integer.parseInt before the wrapped mode
 * judges it.
 */
package org.obrilio.cyclotis.cymelix.proj.ctx;

import org.cymelix.core.data.SourceTextEntry;

/**
 * Context-mode which uses a String-representation of an {@link IntContextMode}
 * as unique id.
 * 
 */
final class StringWrapperContextMode extends StringContextMode {

	/* ctor */

	private IntContextMode iMode;

	public StringWrapperContextMode(IntContextMode iMode) {
		this.iMode = iMode;
	}

	/* methods */

	public String defaultValueForSource(String sourceText) {
		return iMode.defaultValueForSource(sourceText).toString();
	}

	public String nonDefaultValueForEntry(SourceTextEntry key) {
		return iMode.nonDefaultValueForEntry(key).toString();
	}

	/**
	 * Text that does not parse, including null, makes parseInt throw and counts as not default;
	 * e.g. "abc" gives false, while "0" over a HashContextMode gives true.
	 */
	public boolean isDefault(String value) {
		try {
			return iMode.isDefault(Integer.parseInt(value));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isDefault(SourceTextEntry key, String value) {
		try {
			return iMode.isDefault(key, Integer.parseInt(value));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isCorrectKey(SourceTextEntry key, String value) {
		try {
			return iMode.isCorrectKey(key, Integer.parseInt(value));
		} catch (Exception e) {
			return false;
		}
	}

	public String convert(String val) {
		return val;
	}

	public String toString() {
		return "toString(" + iMode + ")";
	}

	/**
	 * Uniqueness is that of the wrapped mode.
	 */
	public boolean isUnique() {
		return iMode.isUnique();
	}
}
