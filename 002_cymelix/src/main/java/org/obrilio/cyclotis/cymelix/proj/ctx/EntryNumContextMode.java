package org.obrilio.cyclotis.cymelix.proj.ctx;

import org.cymelix.core.data.SourceTextEntry;

/**
 * Context-mode which uses the entry number as unique id. To minimize the
 * dataset, this {@link IntContextMode} defines the key reserved for 'no
 * context' as zero (rather than <code>null</code>).
 * 
 */
public class EntryNumContextMode extends IntContextMode {

	@Override
	public Integer defaultValueForSource(String sourceText) {
		return 0;
	}

	@Override
	public Integer nonDefaultValueForEntry(SourceTextEntry key) {
		return key.entryNum();
	}

	@Override
	public boolean isDefault(Integer value) {
		// Zero is the reserved "no context" key, so a null or zero value both count as default;
		// entry numbers never collide with it only if they start above zero.
		return value == null || value.intValue() == 0;
	}

	@Override
	public boolean isDefault(SourceTextEntry key, Integer value) {
		return value == null || value.intValue() == 0;
	}

	@Override
	public boolean isCorrectKey(SourceTextEntry key, Integer value) {
		// Throws NullPointerException when value is null, so callers must check isDefault first.
		return key.entryNum() == value.intValue();
	}

	public String toString() {
		return "entryNum";
	}
}
