package org.obrilio.cyclotis.cymelix.proj.ctx;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.core.matching.external.ProjectMemory;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * Abstract class for context-modes which uses number (<code>Integer</code>) as
 * internal representation.
 * 
 */
@SuppressWarnings("deprecation")
public abstract class IntContextMode extends ContextMode<Integer> {

	/* ========== Conversion-helper ========== */

	@Override
	public final void fillEntry(Cyclotis origin, ProjectMemory.ContextTMXEntry entry, ResultSet data)
			throws SQLException {
		// Reads the CONTEXT column as an int; an SQL NULL arrives as null.
		int value = data.getInt("CONTEXT");
		fillEntry(origin, entry, data.wasNull() ? null : value);
	}

	@Override
	public void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry key, boolean isDefault)
			throws SQLException {
		stmt.setInt(pos, toDatabase(key, isDefault).intValue());
	}

	/* ========== default ========== */

	/**
	 * The default/fallback context-mode, using
	 * {@link HashContextMode#HashContextMode()}.
	 */
	public static final IntContextMode DEFAULT = new HashContextMode();

	/* ========== wrapper ========== */

	public IntContextMode nullWrapper() {
		return new IntContextMode() {
			@Override
			public Integer defaultValueForSource(String sourceText) {
				return null;
			}

			@Override
			public Integer nonDefaultValueForEntry(SourceTextEntry key) {
				return IntContextMode.this.nonDefaultValueForEntry(key);
			}

			@Override
			public boolean isDefault(Integer value) {
				return value == null;
			}

			@Override
			public boolean isDefault(SourceTextEntry entry, Integer value) {
				return value == null;
			}

			@Override
			public boolean isCorrectKey(SourceTextEntry entry, Integer value) {
				return IntContextMode.this.isCorrectKey(entry, value);
			}

			@Override
			public void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry entry, boolean isDefault)
					throws SQLException {
				// Writes SQL NULL for the default so that only a null column marks "no context";
				// non-default values go through the normal integer path.
				if (isDefault)
					stmt.setNull(pos, Types.INTEGER);
				else
					super.setStatementValue(stmt, pos, entry, false);
			}

			public String toString() {
				return "null or " + IntContextMode.this.toString();
			}
		};
	}

	public IntContextMode constWrapper(int constVal) {
		return new IntContextMode() {
			@Override
			public Integer defaultValueForSource(String sourceText) {
				return constVal;
			}

			@Override
			public Integer nonDefaultValueForEntry(SourceTextEntry entry) {
				return IntContextMode.this.nonDefaultValueForEntry(entry);
			}

			@Override
			public boolean isDefault(Integer value) {
				// Integer.equals with the autoboxed constant compares by value, so any Integer
				// equal to constVal counts as default.
				return value == null || value.equals(constVal);
			}

			@Override
			public boolean isDefault(SourceTextEntry entry, Integer value) {
				return value == null || value.equals(constVal);
			}

			@Override
			public boolean isCorrectKey(SourceTextEntry entry, Integer value) {
				return IntContextMode.this.isCorrectKey(entry, value);
			}

			@Override
			public void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry entry, boolean isDefault)
					throws SQLException {
				// Bypasses toDatabase and writes constVal or the wrapped mode's entry value
				// directly.
				if (isDefault)
					stmt.setInt(pos, constVal);
				else
					stmt.setInt(pos, nonDefaultValueForEntry(entry).intValue());
			}

			public String toString() {
				return "default(" + constVal + ") or " + IntContextMode.this.toString();
			}
		};
	}

	/* ========== factory method ========== */

	/**
	 * Create a <code>IntContextMode</code> for the properties specified in
	 * <code>propList</code>.</br>
	 * For more information about the properties see {@link Cyclotis}.</br>
	 * Use <code>context.algorithm</code> for all numeric algorithms and (!)
	 * <code>context.default</code> for all variations (e.g.
	 * <code>SETNULL</code>, <code>CONST:0</code>, ...). </br>
	 * If no (valid) context-mode can be determined, the default is returned.
	 * 
	 * @param propList the properties defining the database setup
	 * 
	 * @return a <code>IntContextMode</code> according to the specified
	 * properties
	 */
	public static IntContextMode forProperties(Properties propList) {
		// try to get a concrete context mode
		ContextMode<?> mode = null;
		try {
			mode = ContextMode.forProperties(propList);
		} catch (Exception e) {
			// Any failure while reading the properties falls back to hashing entry keys.
			mode = IntContextMode.DEFAULT;
		}
		if (mode == null)
			mode = IntContextMode.DEFAULT;

		// try if a IntContextMode can be found (including
		// <code>context.default</code>)
		try {
			// The cast fails for string modes and jumps to the catch below, which adapts a
			// StringContextMode instead.
			IntContextMode iMode = (IntContextMode) mode;
			String contextDefault = propList.getProperty("context.default");
			if (contextDefault == null)
				return iMode;
			// Unlike StringContextMode, which expects "null", this mode uses the keyword
			// "setNull", matched case-insensitively.
			if (contextDefault.equalsIgnoreCase("setNull"))
				return iMode.nullWrapper();
			if (contextDefault.toLowerCase().startsWith("const")) {
				try {
					// substring(6) skips "const" plus one separator, e.g. "CONST:42" gives 42; a
					// missing or non-numeric part falls back to 0.
					int val = Integer.parseInt(contextDefault.substring(6));
					return iMode.constWrapper(val);
				} catch (Exception e) {
					return iMode.constWrapper(0);
				}
			}
		} catch (Exception ignore) {
			// try if a StringContextMode can be found
			try {
				final StringContextMode sMode = (StringContextMode) mode;
				return new IntContextMode() {

					@Override
					public Integer defaultValueForSource(String sourceText) {
						// Stores the hash of the string mode's value, so the integer column only
						// approximates the string key.
						return sMode.defaultValueForSource(sourceText).hashCode();
					}

					@Override
					public Integer nonDefaultValueForEntry(SourceTextEntry key) {
						return sMode.nonDefaultValueForEntry(key).hashCode();
					}

					@Override
					public boolean isDefault(Integer value) {
						try {
							// Only 0 counts as default here, while the two-argument isDefault
							// compares with the hash of the source's default value.
							return 0 == value.intValue();
						} catch (Exception e) {
							return false;
						}
					}

					@Override
					public boolean isDefault(SourceTextEntry key, Integer value) {
						try {
							return sMode.defaultValueForSource(key.getKey().sourceText).hashCode() == value.intValue();
						} catch (Exception e) {
							return false;
						}
					}

					@Override
					public boolean isCorrectKey(SourceTextEntry key, Integer value) {
						try {
							return sMode.nonDefaultValueForEntry(key).hashCode() == value.intValue();
						} catch (Exception e) {
							return false;
						}
					}

					public String toString() {
						return "hashCode(" + sMode + ")";
					}

					@Override
					public boolean isUnique() {
						return sMode.isUnique();
					}
				};
			} catch (Exception ignoreToo) {
				return IntContextMode.DEFAULT;
			}
		}

		// if we couldn't find anything:
		return IntContextMode.DEFAULT;
	}
}
