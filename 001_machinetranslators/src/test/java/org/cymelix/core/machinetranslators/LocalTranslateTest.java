/*
 * Tests of LocalTranslate, which answers with translations from the TMX files of the project's mt
 * folder: each test opens a project in a temporary folder, writes memories there and checks which
 * texts get a translation. Where the folder or the open project changes while the translator runs,
 * the tests poll with waitFor until the change shows.
 */
package org.cymelix.core.machinetranslators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.cymelix.core.Core;
import org.cymelix.core.CoreEvents;
import org.cymelix.core.data.ProjectProperties;
import org.cymelix.core.data.RealProject;
import org.cymelix.core.events.IProjectEventListener;
import org.cymelix.util.DirectoryMonitor;
import org.cymelix.util.Language;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalTranslateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File mt;

    /**
     * Arguments come in triples of file name, source and translation. No LOAD event is fired here,
     * so the new translator must take the project already set in Core.
     */
    private LocalTranslate openProject(String... tmxFiles) throws Exception {
        mt = folder.newFolder("mt");
        for (int i = 0; i < tmxFiles.length; i += 3) {
            writeTmx(tmxFiles[i], tmxFiles[i + 1], tmxFiles[i + 2]);
        }
        Core.setProject(new RealProject(new ProjectProperties(folder.getRoot())));
        return new LocalTranslate();
    }

    private void writeTmx(String name, String source, String translation) throws Exception {
        // The French tuv comes first, so the loader must tell source from translation by the
        // header's srclang, not by position.
        Files.writeString(new File(mt, name).toPath(), "<tmx version=\"1.4\"><header srclang=\"en\"/><body><tu>"
                + "<tuv xml:lang=\"fr\"><seg>" + translation + "</seg></tuv>"
                + "<tuv xml:lang=\"en\"><seg>" + source + "</seg></tuv></tu></body></tmx>");
    }

    private static String translate(LocalTranslate translator, String text) throws Exception {
        return translator.translate(new Language("en"), new Language("fr"), text);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 100 ms and fails once 10 s pass without the condition holding; a condition
        // that is already true returns at once without sleeping.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(100)) {
            assertTrue("not seen in time", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void closeTextGetsBestMatchAndOthersNull() throws Exception {
        LocalTranslate translator = openProject(
                "a.tmx", "The quick brown fox jumps over the lazy dog", "Le renard saute sur le chien",
                "b.tmx", "The quick brown fox jumps over the lazy cat", "Le renard saute sur le chat",
                "c.tmx", "one two three four five", "un deux trois quatre cinq");
        // Despite the lower case and the trailing mark, the cat memory wins over the dog one,
        // which is one word away.
        assertEquals("Le renard saute sur le chat", translate(translator, "the quick brown fox jumps over the lazy cat!"));
        assertEquals("Le renard saute sur le chien", translate(translator, "The QUICK brown fox jumps over the lazy dog."));
        // one word of five differs: exactly 80 is not enough
        assertNull(translate(translator, "one two three four six"));
        assertNull(translate(translator, "Nothing like it"));
    }

    @Test
    public void followsTheMtFolder() throws Exception {
        LocalTranslate translator = openProject("a.tmx", "Open the file", "Ouvrir le fichier");
        writeTmx("b.tmx", "Close the window", "Fermer la fenêtre");
        // b.tmx appears only after the translator exists, so this passes only once the folder is
        // watched and the new file is loaded.
        waitFor(() -> "Fermer la fenêtre".equals(uncheckedTranslate(translator, "Close the window")));

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The stream is restored in finally so that a failed wait does not leave later output
        // captured.
        System.setErr(new PrintStream(captured, true));
        try {
            Files.writeString(new File(mt, "bad.tmx").toPath(), "<tmx><body><tu>");
            waitFor(() -> captured.toString().contains("Error loading the translation memory " + new File(mt, "bad.tmx")));
        } finally {
            System.setErr(err);
        }
        // A file that fails to load leaves the other memories in place.
        assertEquals("Ouvrir le fichier", translate(translator, "Open the file"));

        new File(mt, "b.tmx").delete();
        waitFor(() -> uncheckedTranslate(translator, "Close the window") == null);
        assertEquals("Ouvrir le fichier", translate(translator, "Open the file"));
    }

    @Test
    public void loadingAnotherProjectDropsTheFirstOnesMemoriesAndMonitor() throws Exception {
        // Monitors already alive are taken out so that only the one this translator starts is
        // counted.
        Set<Thread> first = monitors();
        LocalTranslate translator = openProject("a.tmx", "Open the file", "Ouvrir le fichier");
        Set<Thread> started = monitors();
        started.removeAll(first);
        assertEquals(1, started.size());

        File other = folder.newFolder("other");
        new File(other, "mt").mkdir();
        Core.setProject(new RealProject(new ProjectProperties(other)));
        // The first project's memory must stop answering and its monitor thread must end.
        CoreEvents.fireProjectChange(IProjectEventListener.PROJECT_CHANGE_TYPE.LOAD);
        assertNull(translate(translator, "Open the file"));
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> monitors() {
        Set<Thread> monitors = new HashSet<>(Thread.getAllStackTraces().keySet());
        monitors.removeIf(thread -> !(thread instanceof DirectoryMonitor));
        return monitors;
    }

    /**
     * BooleanSupplier cannot throw checked exceptions, so failures are rethrown unchecked.
     */
    private static String uncheckedTranslate(LocalTranslate translator, String text) {
        try {
            return translate(translator, text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
