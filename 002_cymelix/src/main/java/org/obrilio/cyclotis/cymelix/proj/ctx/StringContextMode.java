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
 * Abstract class for context-modes which uses string (<code>String</code>) as
 * internal representation.
 * 
 */
public abstract class StringContextMode extends ContextMode<String> {

	/* ========== Conversion-helper ========== */

	@Override
	public final void fillEntry(Cyclotis origin, ProjectMemory.ContextTMXEntry entry, ResultSet data)
			throws SQLException {
		// An SQL NULL column is returned as a Java null string.
		fillEntry(origin, entry, data.getString("CONTEXT"));
	}

	@Override
	public void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry key, boolean isDefault)
			throws SQLException {
		stmt.setString(pos, toDatabase(key, isDefault));
	}

	/* ========== converter ========== */

	/**
	 * Converts (rewrites) a <code>String</code> value.</br>
	 * Is used to come up with a defined value for unset values (values with
	 * minor deviation).
	 * 
	 * @param val the <code>String</code> to convert
	 * @return the converted value <code>val</code>
	 */
	protected abstract String convert(String val);

	/* ========== wrapper ========== */

	public StringContextMode nullWrapper(final int sqlType) {
		return new StringContextMode() {
			@Override
			protected String convert(String val) {
				return StringContextMode.this.convert(val);
			}

			@Override
			public String defaultValueForSource(String sourceText) {
				return null;
			}

			@Override
			public String nonDefaultValueForEntry(SourceTextEntry key) {
				return StringContextMode.this.nonDefaultValueForEntry(key);
			}

			@Override
			public boolean isDefault(String value) {
				return value == null;
			}

			@Override
			public boolean isDefault(SourceTextEntry entry, String value) {
				return value == null;
			}

			@Override
			public boolean isCorrectKey(SourceTextEntry key, String value) {
				return StringContextMode.this.isCorrectKey(key, value);
			}

			@Override
			public void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry entry, boolean isDefault)
					throws SQLException {
				if (isDefault)
					stmt.setNull(pos, sqlType);
				else
					super.setStatementValue(stmt, pos, entry, false);
			}

			@Override
			public String toString() {
				return "null or " + StringContextMode.this.toString();
			}
		};
	}

	public StringContextMode constWrapper(final String constVal, final boolean convert) {
		return new StringContextMode() {
			// Computed once when the wrapper is built, so every default write and comparison uses
			// the same converted constant.
			private String constConverted = (convert) ? StringContextMode.this.convert(constVal) : constVal;

			@Override
			protected String convert(String val) {
				return StringContextMode.this.convert(val);
			}

			@Override
			public String defaultValueForSource(String sourceText) {
				return constConverted;
			}

			@Override
			public String nonDefaultValueForEntry(SourceTextEntry key) {
				return StringContextMode.this.nonDefaultValueForEntry(key);
			}

			@Override
			public boolean isDefault(String value) {
				return value == null || value.equals(constConverted);
			}

			@Override
			public boolean isDefault(SourceTextEntry entry, String value) {
				return value == null || value.equals(constConverted);
			}

			@Override
			public boolean isCorrectKey(SourceTextEntry entry, String value) {
				return StringContextMode.this.isCorrectKey(entry, value);
			}

			@Override
			public void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry entry, boolean isDefault)
					throws SQLException {
				// The string is written as given; any padding or trimming is done earlier, in
				// forProperties.
				if (isDefault)
					stmt.setString(pos, constConverted);
				else
					stmt.setString(pos, nonDefaultValueForEntry(entry));
			}

			@Override
			public String toString() {
				return "default(" + constVal + ") or " + StringContextMode.this.toString();
			}
		};
	}

	/* ========== default ========== */

	/**
	 * The default/fallback context-mode, using
	 * {@link HashContextMode#HashContextMode()}.
	 */
	public static final StringContextMode DEFAULT = new StringWrapperContextMode(new HashContextMode());

	/* ========== factory method ========== */

	/**
	 * Create a <code>StringContextMode</code> for the properties specified in
	 * <code>propList</code>.</br>
	 * For more information about the properties see {@link Cyclotis}.</br>
	 * Use <code>context.algorithm</code> for all string- or numeric algorithms
	 * and <code>context.default</code> for all variations (e.g.
	 * <code>const</code><b>ABC</b>, <code>convert</code><b>abc</b>,
	 * <code>null</code>, <code>empty</code>, ...).</br>
	 * If no concrete context-mode is found, an appropriate algorithm is
	 * determined from the column type (size 32->MD5, size 40->SHA1, otherwise
	 * the default).</br></br> If no (valid) context-mode
	 * can be determined, the default (a <code>StringWrapperContextMode</code>
	 * wrapper around a {@link IntContextMode}) is returned.
	 * 
	 * @param propList the properties defining the database setup
	 * @param col_context_size the size of the context column (negative for
	 * fixed-length CHAR columns)
	 * 
	 * @return a <code>StringContextMode</code> according to the specified
	 * properties
	 */
	public static StringContextMode forProperties(Properties propList, int col_context_size) {
		// try to get a concrete context mode
		ContextMode<?> mode = null;
		try {
			mode = ContextMode.forProperties(propList);
		} catch (Exception e) {
			// For an unknown algorithm the mode is chosen from the column type below, as for an absent one.
			mode = null;
		}

		// try to come up with a reasonable mode from the column type
		if (mode == null)
			try {
				// A negative size means a fixed-length CHAR column. 32 and 40 characters match hex
				// MD5 and SHA-1 digests.
				switch (col_context_size) {
				case 32:
				case -32:
					mode = new DigestStringContextMode("MD5");
					break;
				case 40:
				case -40:
					mode = new DigestStringContextMode("SHA1");
					break;
				default:
					mode = StringContextMode.DEFAULT;
				}
			} catch (Exception eTyp) {
				mode = StringContextMode.DEFAULT;
			}

		// try to wrap a StringContextMode (here we need to take
		// <code>context.default</code> into account)
		try {
			StringContextMode sMode = (StringContextMode) mode;
			String contextDefault = propList.getProperty("context.default");
			if (contextDefault == null)
				return sMode;
			if (contextDefault.equalsIgnoreCase("null"))
				return sMode.nullWrapper((col_context_size > 0) ? Types.VARCHAR : Types.CHAR);
			if (contextDefault.toLowerCase().startsWith("const")) {
				// substring(6) drops "const" plus one separator character, and throws when the
				// text is shorter than that.
				contextDefault = contextDefault.substring(6);
				// For a CHAR(n) column the constant is padded with spaces to n characters, then
				// cut to n, so it equals what the database returns from the padded column. For
				// example, "const:AB" with size -4 becomes "AB  ".
				if (col_context_size < 0)
					while (contextDefault.length() < -col_context_size)
						contextDefault += " ";
				contextDefault = contextDefault.substring(0, (col_context_size < 0) ? -col_context_size
						: contextDefault.length());
				return sMode.constWrapper(contextDefault, false);
			}
			if (contextDefault.toLowerCase().startsWith("convert"))
				return sMode.constWrapper(contextDefault.substring(8), true);
			if (contextDefault.toLowerCase().startsWith("empty"))
				return sMode.constWrapper("", contextDefault.toLowerCase().contains("conv"));
		} catch (Exception ignore) {
		}

		// try to wrap a IntContextMode
		try {
			// Reached when the mode is an IntContextMode, or when a string mode has an unknown
			// context.default. In the second case this cast fails and DEFAULT is returned.
			IntContextMode iMode = (IntContextMode) mode;
			return new StringWrapperContextMode(iMode);
		} catch (Exception ignore) {
		}

		// if we couldn't find anything:
		return StringContextMode.DEFAULT;
	}
}
