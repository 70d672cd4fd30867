package org.obrilio.cyclotis.cymelix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.core.matching.external.ProjectMemory;
import org.cymelix.util.Log;
import org.cymelix.util.TMXProp;
import org.obrilio.cyclotis.cymelix.proj.ctx.ContextMode;
import org.obrilio.cyclotis.cymelix.proj.ctx.IntContextMode;
import org.obrilio.cyclotis.cymelix.proj.ctx.StringContextMode;
import org.obrilio.cyclotis.cymelix.tm.PropertiesStore;

/**
 * Translation memory kept in a database table with the columns
 * <code>SOURCE</code>, <code>TRANSLATION</code>, <code>CONTEXT</code> and
 * <code>PROPS</code>, which holds one <code>name=value</code> line for each
 * stored property. The properties used are:
 * <ul>
 * <li><code>db.url</code>, <code>db.user</code>, <code>db.password</code>:
 * the JDBC connection;</li>
 * <li><code>db.table.name</code>: the table;</li>
 * <li><code>context.algorithm</code> and <code>context.default</code>: the
 * context-mode, else chosen from the type and size of the
 * <code>CONTEXT</code> column;</li>
 * <li><code>props.*</code>: the properties, see {@link PropertiesStore}.</li>
 * </ul>
 */
public class Cyclotis {

	/** An algorithm which gives a digest of a text. */
	public interface DigestAlgorithm {
		Object digest(String text);
	}

	private final Connection connection;
	private final String tableName;
	private final ContextMode<?> contextMode;
	private final PropertiesStore propertiesStore;

	public Cyclotis(Properties propList) throws SQLException {
		connection = DriverManager.getConnection(propList.getProperty("db.url"), propList.getProperty("db.user"),
				propList.getProperty("db.password"));
		tableName = propList.getProperty(PropertiesStore.PROP_TABLE_NAME);
		// WHERE 1=0 returns no rows; only the metadata of CONTEXT is read, to choose the
		// context-mode. The table name is put straight into the SQL.
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT CONTEXT FROM " + tableName + " WHERE 1=0")) {
			ResultSetMetaData meta = rs.getMetaData();
			switch (meta.getColumnType(1)) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				contextMode = IntContextMode.forProperties(propList);
				break;
			default:
				int size = meta.getPrecision(1);
				// CHAR is passed as a negative size to tell it from a varying type, e.g. char(32)
				// gives -32.
				contextMode = StringContextMode.forProperties(propList, meta.getColumnType(1) == Types.CHAR ? -size : size);
			}
		}
		logMessage("context", "Context mode: " + contextMode);
		propertiesStore = new PropertiesStore(this, propList);
	}

	public void logMessage(String category, String message) {
		Log.log("Cyclotis [" + category + "] " + message);
	}

	/** Stores a translation of <code>entry</code>, as its source text's default or as the entry's own. */
	public void registerTranslation(SourceTextEntry entry, PrepareTMXEntry contents, boolean isDefault)
			throws SQLException {
		StringBuilder props = new StringBuilder();
		// One name=value line per property. A value holding '\n' reads back as several lines,
		// since readTranslations splits on it.
		for (TMXProp prop : propertiesStore.toDatabase(contents, entry))
			props.append(prop.getType()).append('=').append(prop.getValue()).append('\n');
		try (PreparedStatement stmt = connection.prepareStatement("INSERT INTO " + tableName
				+ " (SOURCE, TRANSLATION, CONTEXT, PROPS) VALUES (?, ?, ?, ?)")) {
			stmt.setString(1, entry.getKey().sourceText);
			stmt.setString(2, contents.translation);
			// The context value decides whether the row is the source text's default or this
			// entry's own translation.
			contextMode.setStatementValue(stmt, 3, entry, isDefault);
			stmt.setString(4, props.toString());
			stmt.executeUpdate();
		}
	}

	/** The translations of the source text of <code>entry</code> which apply to that entry. */
	public List<ProjectMemory.ContextTMXEntry> readTranslations(SourceTextEntry entry) throws SQLException {
		List<ProjectMemory.ContextTMXEntry> result = new ArrayList<>();
		try (PreparedStatement stmt = connection.prepareStatement("SELECT TRANSLATION, CONTEXT, PROPS FROM "
				+ tableName + " WHERE SOURCE = ?")) {
			stmt.setString(1, entry.getKey().sourceText);
			// The result set is closed along with the statement.
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ProjectMemory.ContextTMXEntry found = new ProjectMemory.ContextTMXEntry();
				found.source = entry.getKey().sourceText;
				found.translation = rs.getString("TRANSLATION");
				contextMode.fillEntry(this, found, rs);
				// Rows of the same source text that belong to other entries are skipped.
				if (!found.isDefaultFor.test(entry) && !found.isAlternativeFor.test(entry))
					continue;
				List<TMXProp> stored = new ArrayList<>();
				for (String line : rs.getString("PROPS").split("\n")) {
					int pos = line.indexOf('=');
					// Lines with no '=' or an empty name are dropped; only the first '=' splits,
					// so "a=b=c" gives a and "b=c".
					if (pos > 0)
						stored.add(new TMXProp(line.substring(0, pos), line.substring(pos + 1)));
				}
				found.otherProperties = propertiesStore.fromDatabase(stored, found);
				result.add(found);
			}
		}
		return result;
	}
}
