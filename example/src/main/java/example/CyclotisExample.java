/*
 * Command-line demonstration of Cyclotis: it loads the database settings from the CONFIG file and
 * registers each line of ENTRIES as a translation. It then reads back and prints, for each entry,
 * every stored translation that applies, with its kind and properties. All lines are registered
 * before any is read, so a default given on a later line also shows for an earlier entry with the
 * same source text.
 */
package example;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.cymelix.core.data.EntryKey;
import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.core.matching.external.ProjectMemory;
import org.cymelix.util.TMXProp;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * Usage: CyclotisExample CONFIG ENTRIES
 * Registers each line (file, id, source, translation, default|alternative, tab-separated) of
 * ENTRIES as entry N, its line number, then prints what Cyclotis reads back for each entry.
 */
public class CyclotisExample {

    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (FileReader reader = new FileReader(args[0])) {
            config.load(reader);
        }
        Cyclotis cyclotis = new Cyclotis(config);
        List<SourceTextEntry> entries = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] fields = line.split("\t");
            // Fields go to EntryKey as file, source and id, in that order, and the entry number is
            // the 1-based line position. A line with fewer than five tab-separated fields throws.
            SourceTextEntry entry = new SourceTextEntry(new EntryKey(fields[0], fields[2], fields[1], null), entries.size() + 1);
            PrepareTMXEntry contents = new PrepareTMXEntry();
            contents.source = fields[2];
            contents.translation = fields[3];
            contents.creator = System.getProperty("user.name");
            contents.creationDate = System.currentTimeMillis();
            // Anything but exactly default registers an alternative.
            cyclotis.registerTranslation(entry, contents, fields[4].equals("default"));
            entries.add(entry);
        }
        for (SourceTextEntry entry : entries) {
            System.out.println("entry " + entry.entryNum() + ": " + entry.getKey().sourceText);
            for (ProjectMemory.ContextTMXEntry found : cyclotis.readTranslations(entry)) {
                StringBuilder props = new StringBuilder();
                for (TMXProp prop : found.otherProperties) {
                    props.append(' ').append(prop.getType()).append('=').append(prop.getValue());
                }
                System.out.println("  " + (found.isDefaultFor.test(entry) ? "default" : "alternative") + ": "
                        + found.translation + " |" + props);
            }
        }
    }
}
