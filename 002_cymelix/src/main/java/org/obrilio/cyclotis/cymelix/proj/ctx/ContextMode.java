package org.obrilio.cyclotis.cymelix.proj.ctx;

import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.core.matching.external.ProjectMemory;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * Base of the context-modes: the value kept in the <code>CONTEXT</code> column
 * tells the default translation of a source text from the translation of one
 * entry.
 * 
 * @param <T> the internal representation of the context value
 */
public abstract class ContextMode<T> {

	/** The context value of the default translation of <code>sourceText</code>. */
	public abstract T defaultValueForSource(String sourceText);

	/** The context value of the own translation of the entry <code>key</code>. */
	public abstract T nonDefaultValueForEntry(SourceTextEntry key);

	/**
	 * Whether the value marks a default by itself, with no entry to compare it to.
	 */
	public abstract boolean isDefault(T value);

	public abstract boolean isDefault(SourceTextEntry key, T value);

	public abstract boolean isCorrectKey(SourceTextEntry key, T value);

	/** Reads the context value of the current row of <code>data</code> into <code>entry</code>. */
	public abstract void fillEntry(Cyclotis origin, ProjectMemory.ContextTMXEntry entry, ResultSet data)
			throws SQLException;

	public abstract void setStatementValue(PreparedStatement stmt, int pos, SourceTextEntry key, boolean isDefault)
			throws SQLException;

	/** Whether a non-default value stands for one entry only. */
	public boolean isUnique() {
		return false;
	}

	/**
	 * A default stores the source text's value, so every entry with that source text sees it.
	 */
	public T toDatabase(SourceTextEntry key, boolean isDefault) {
		return isDefault ? defaultValueForSource(key.getKey().sourceText) : nonDefaultValueForEntry(key);
	}

	/** Sets the tests of <code>entry</code> from its context <code>value</code>. */
	public void fillEntry(Cyclotis origin, ProjectMemory.ContextTMXEntry entry, T value) {
		// The lambdas keep value and are tested later against whatever entry is asked about.
		entry.isDefaultFor = key -> isDefault(key, value);
		// An alternative must not be a default for the key, so a row is never both for the same
		// entry.
		entry.isAlternativeFor = key -> !isDefault(key, value) && isCorrectKey(key, value);
	}

	/**
	 * The context-mode named by <code>context.algorithm</code>, or
	 * <code>null</code> when it is absent.
	 * 
	 * @throws NoSuchAlgorithmException when it names no mode and no digest
	 */
	public static ContextMode<?> forProperties(Properties propList) throws NoSuchAlgorithmException {
		String algorithm = propList.getProperty("context.algorithm");
		if (algorithm == null)
			return null;
		// Names are matched without case against each mode's toString; any other name is taken as
		// a MessageDigest algorithm.
		for (ContextMode<?> mode : List.of(new EntryNumContextMode(), new HashContextMode(), new FullStringContextMode()))
			if (mode.toString().equalsIgnoreCase(algorithm))
				return mode;
		return new DigestStringContextMode(algorithm);
	}
}
