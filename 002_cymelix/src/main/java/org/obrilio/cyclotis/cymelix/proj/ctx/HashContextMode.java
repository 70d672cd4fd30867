/*
 * Derives integer context values from hashCode: an entry uses its key's hashCode, a source's
 * default uses the source text's hashCode, and digest hashes any text the same way.
 */
package org.obrilio.cyclotis.cymelix.proj.ctx;

import org.cymelix.core.data.SourceTextEntry;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * Context-mode which uses the results of <code>hashCode()</code> as
 * unique id.
 * 
 */
@SuppressWarnings("deprecation")
public class HashContextMode extends IntContextMode implements Cyclotis.DigestAlgorithm {

	@Override
	public Integer defaultValueForSource(String sourceText) {
		return sourceText.hashCode();
	}

	@Override
	public Integer nonDefaultValueForEntry(SourceTextEntry key) {
		return key.getKey().hashCode();
	}

	@Override
	public boolean isDefault(Integer value) {
		// Like EntryNumContextMode, null (an SQL NULL) and zero count as default.
		return value == null || value.intValue() == 0;
	}

	@Override
	public boolean isDefault(SourceTextEntry key, Integer value) {
		// Besides null and zero, the hash of this entry's source text counts as default, which is
		// the value defaultValueForSource gives for that text.
		return value == null || value.intValue() == 0 || value.intValue() == key.getKey().sourceText.hashCode();
	}

	@Override
	public boolean isCorrectKey(SourceTextEntry key, Integer value) {
		// value is unboxed here, so it must not be null.
		return key.getKey().hashCode() == value.intValue();
	}

	public String toString() {
		return "entryKey.hashCode";
	}

	@Override
	public boolean isUnique() {
		return true;
	}

	@Override
	public Integer digest(String text) {
		return text.hashCode();
	}
}
