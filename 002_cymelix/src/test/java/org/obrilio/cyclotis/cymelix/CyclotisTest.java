/*
 * Database tests of Cyclotis, configured by cyclotis.properties in the working directory. Each
 * test recreates the table cyclotis_test with a chosen CONTEXT column type, registers translations
 * for two entries that share one source text, and checks what each entry reads back. The last two
 * tests drive PropertiesStore directly to check which properties are stored and how substitutions
 * are written.
 */
package org.obrilio.cyclotis.cymelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.cymelix.core.data.EntryKey;
import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.core.matching.external.ProjectMemory;
import org.cymelix.util.TMXProp;
import org.junit.Test;
import org.obrilio.cyclotis.cymelix.tm.PropertiesStore;
import org.obrilio.cyclotis.cymelix.tm.SaveConditions;

public class CyclotisTest {

	/**
	 * Same source text, but a different file, id and number: a default stored for FIRST must also
	 * apply to SECOND, while SECOND's own translation must not reach FIRST.
	 */
	private static final SourceTextEntry FIRST = new SourceTextEntry(
			new EntryKey("chapter15.html", "Save your work.", "sec-2_b", null), 7);
	private static final SourceTextEntry SECOND = new SourceTextEntry(
			new EntryKey("chapter16.html", "Save your work.", "p3", null), 8);

	/** The shipped configuration on a new table whose CONTEXT column has the given type. */
	private static Cyclotis open(String contextType, String... extra) throws Exception {
		Properties config = new Properties();
		try (FileReader reader = new FileReader("cyclotis.properties")) {
			config.load(reader);
		}
		config.setProperty("db.table.name", "cyclotis_test");
		for (int i = 0; i < extra.length; i += 2)
			config.setProperty(extra[i], extra[i + 1]);
		// The column type given here picks the context mode in the Cyclotis constructor: integer
		// types give IntContextMode, and others give StringContextMode with the column's
		// precision, made negative for char, so char(32) gives -32.
		try (Connection connection = DriverManager.getConnection(config.getProperty("db.url"),
				config.getProperty("db.user"), null)) {
			connection.createStatement().execute("DROP TABLE IF EXISTS cyclotis_test; CREATE TABLE cyclotis_test"
					+ " (SOURCE text, TRANSLATION text, CONTEXT " + contextType + ", PROPS text)");
		}
		return new Cyclotis(config);
	}

	private static PrepareTMXEntry contents(String translation, String note) {
		PrepareTMXEntry contents = new PrepareTMXEntry();
		contents.source = "Save your work.";
		contents.translation = translation;
		contents.note = note;
		contents.creator = "anna";
		return contents;
	}

	/** Registers a default translation for FIRST and an alternative one for SECOND. */
	private static Cyclotis registerBoth(String contextType, String... extra) throws Exception {
		Cyclotis cyclotis = open(contextType, extra);
		cyclotis.registerTranslation(FIRST, contents("Enregistrez votre travail.", null), true);
		cyclotis.registerTranslation(SECOND, contents("[fuzzy] Sauvegardez.", "draft"), false);
		return cyclotis;
	}

	/** The kind, translation and properties of each translation read back for entry. */
	private static List<String> readBack(Cyclotis cyclotis, SourceTextEntry entry) throws Exception {
		List<String> result = new ArrayList<>();
		for (ProjectMemory.ContextTMXEntry found : cyclotis.readTranslations(entry)) {
			// The TreeMap orders properties by name and the final sort orders the rows, so results
			// do not depend on the order in which the database returns them.
			Map<String, String> props = new TreeMap<>();
			for (TMXProp prop : found.otherProperties)
				props.put(prop.getType(), prop.getValue());
			result.add((found.isDefaultFor.test(entry) ? "default " : "alternative ") + found.translation + " " + props);
		}
		result.sort(null);
		return result;
	}

	private static Map<String, String> toDatabase(Cyclotis cyclotis, PrepareTMXEntry contents, String... props) {
		Properties propList = new Properties();
		for (int i = 0; i < props.length; i += 2)
			propList.setProperty("props.toDatabase." + props[i], props[i + 1]);
		Map<String, String> result = new TreeMap<>();
		for (TMXProp prop : new PropertiesStore(cyclotis, propList).toDatabase(contents, FIRST))
			result.put(prop.getType(), prop.getValue());
		return result;
	}

	private static final String DEFAULT = "default Enregistrez votre travail."
			+ " {author=anna, final=final, origin=chapter15.html #015, reviewed=yes}";
	private static final String ALTERNATIVE = "alternative [fuzzy] Sauvegardez. {author=anna, origin=chapter16.html #016}";

	@Test
	public void readsBackEachEntrysTranslationsWithDisplayProperties() throws Exception {
		Cyclotis cyclotis = registerBoth("text", "props.display.num", "#${entry.num}");
		// Inserting before origin works because num sorts just ahead of origin in the TreeMap.
		String defaultWithNum = DEFAULT.replace("origin", "num=#, origin");
		assertEquals(List.of(defaultWithNum), readBack(cyclotis, FIRST));
		assertEquals(List.of(ALTERNATIVE.replace("origin", "num=#, origin"), defaultWithNum), readBack(cyclotis, SECOND));
	}

	@Test
	public void eachColumnTypeTellsDefaultFromAlternative() throws Exception {
		// Each setup is a column type followed by property pairs. All must give the same split of
		// default and alternative, and the column type labels the failing assertion.
		String[][] setups = { { "integer" }, { "integer", "context.default", "setNull" }, { "char(32)" },
				{ "char(32)", "context.algorithm", "unknown" }, { "text", "context.algorithm", "entryKey.toString" } };
		for (String[] setup : setups) {
			Cyclotis cyclotis = registerBoth(setup[0], Arrays.copyOfRange(setup, 1, setup.length));
			assertEquals(setup[0], List.of(DEFAULT), readBack(cyclotis, FIRST));
			assertEquals(setup[0], List.of(ALTERNATIVE, DEFAULT), readBack(cyclotis, SECOND));
		}
	}

	@Test
	public void conditionsDecideWhichPropertiesAreStored() throws Exception {
		Cyclotis cyclotis = open("text");
		// Conditions come as name.if with name.value. js.1_ and js.2_ both write js, and their
		// scripts are opposites, so one of them holds for any note. The condition js:)( does not
		// parse and must write nothing rather than fail.
		String[] props = { "nonfuzzy.if", "nonfuzzy", "nonfuzzy.value", "y", "nodraft.if", "note-not:draft",
				"nodraft.value", "y", "js.1_if", "js:contents.note == 'checked'", "js.1_value", "true",
				"js.2_if", "js:contents.note != 'checked'", "js.2_value", "false", "invalid.if", "js:)(",
				"invalid.value", "y" };
		assertEquals(Map.of("nonfuzzy", "y", "nodraft", "y", "js", "true"),
				toDatabase(cyclotis, contents("Enregistrez.", "checked"), props));
		// A fuzzy translation with the note draft fails both nonfuzzy and note-not:draft, leaving
		// only js.
		assertEquals(Map.of("js", "false"), toDatabase(cyclotis, contents("[fuzzy] Enregistrez.", "draft"), props));
		SaveConditions invalid = SaveConditions.forProperty("js:)(");
		SaveConditions.forProperty("js:true");
		assertFalse(invalid.mustWrite(cyclotis, contents("Enregistrez.", null), FIRST));
	}

	@Test
	public void substitutionsSplitCutAndFormat() throws Exception {
		// Worked cases for FIRST: |-_|1 splits sec-2_b at - or _ and takes part 1, giving 2. :0,7
		// and :7 cut chapter15.html into chapter and 15.html. !%03d formats 7 as 007. The chained
		// |.|0:7!%03d takes chapter15, then 15, then 015. :7,9!%x turns 15 into f.
		assertEquals(Map.of("split", "2", "cut", "chapter", "tail", "15.html", "format", "007", "all", "015", "hex", "f"),
				toDatabase(open("text"), contents("Enregistrez.", null), "split", "${entry.id|-_|1}", "cut",
						"${entry.file:0,7}", "tail", "${entry.file:7}", "format", "${entry.num!%03d}", "all",
						"${entry.file|.|0:7!%03d}", "hex", "${entry.file:7,9!%x}"));
	}
}
