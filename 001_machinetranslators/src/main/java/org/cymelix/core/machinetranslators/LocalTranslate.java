/*
 * Machine translator that answers from translation-memory files kept in the project's "mt" folder.
 * It returns the stored translation whose stemmed source words best match the input, but only
 * above a fixed score. It listens for project events. On a LOAD event it takes the project's
 * source tokenizer and watches the folder. Whenever a .tmx file appears, changes or disappears, it
 * rebuilds the path-to-memory map. translate reads that map and the tokenizer, both of which are
 * set only through a LOAD event.
 */
package org.cymelix.core.machinetranslators;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.cymelix.core.Core;
import org.cymelix.core.CoreEvents;
import org.cymelix.core.data.ExternalTMFactory;
import org.cymelix.core.data.ExternalTMX;
import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.RealProject;
import org.cymelix.core.events.IProjectEventListener;
import org.cymelix.core.matching.FuzzyMatcher;
import org.cymelix.core.matching.LevenshteinDistance;
import org.cymelix.tokenizer.ITokenizer;
import org.cymelix.util.DirectoryMonitor;
import org.cymelix.util.Language;
import org.cymelix.util.Log;
import org.cymelix.util.Token;

public class LocalTranslate extends BaseTranslate implements IProjectEventListener {

    /**
     * A candidate must score strictly above this, so a similarity of exactly 80 is rejected.
     */
    public static final int MIN_MATCHING = 80;

    private DirectoryMonitor tmMonitor;
    /**
     * Keyed by file path; the TreeMap iterates in path order, which decides ties in translate
     * because an equal later score never replaces an earlier one.
     */
    private Map<String, ExternalTMX> transMemories;
    private ITokenizer tok;

    public LocalTranslate() {
        CoreEvents.registerProjectChangeListener(this);

        transMemories = new TreeMap<String, ExternalTMX>();

        // if a project is opened we need to initialize the TMs and the translator
        if (Core.getProject() instanceof RealProject) {
            // A project already open when this object is built raised its LOAD event earlier, so
            // the load is run here directly.
            onProjectChanged(IProjectEventListener.PROJECT_CHANGE_TYPE.LOAD);
        }
    }

    @Override
    public String getName() {
        return "Local";
    }

    @Override
    protected String getPreferenceName() {
        return "ALLOW_LOCALE_TRANSLATE";
    }

    public void onProjectChanged(IProjectEventListener.PROJECT_CHANGE_TYPE eventType) {
        switch (eventType) {
            case LOAD:
                try {
                    // Any failure here or in loadTM is only printed, and the translator keeps
                    // whatever tokenizer and memories it had.
                    tok = Core.getProject().getSourceTokenizer();
                    loadTM();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void loadTM() throws IOException {
        // The previous project's monitor and memories are dropped before this project's are loaded.
        if (tmMonitor != null) {
            tmMonitor.interrupt();
        }
        // With no "mt" folder the map stays empty, so translate returns null for every text.
        transMemories = new TreeMap<String, ExternalTMX>();
        File tmRoot = new File(Core.getProject().getProjectProperties().getProjectRoot()
                + "mt" + File.separator);
        if (!tmRoot.exists()) {
            return;
        }
        tmMonitor = new DirectoryMonitor(tmRoot, new DirectoryMonitor.Callback() {
            public void fileChanged(File file) {
                if (!file.getName().endsWith(".tmx")) {
                    return;
                }
                // The new map is built on a copy and swapped in as a whole at the end, so a
                // translate call already iterating the old map never sees a half-updated one.
                Map<String, ExternalTMX> newTransMemories = new TreeMap<String, ExternalTMX>(transMemories);

                if (file.exists()) {
                    try {
                        Log.log("LocalTranslate : Load " + file);
                        ExternalTMX newTMX = ExternalTMFactory.load(file);
                        // Reloading a changed file replaces its earlier entry under the same path.
                        newTransMemories.put(file.getPath(), newTMX);
                        Log.log("LocalTranslate : Load " + file + " ok.");
                    } catch (Exception e) {
                        String filename = file.getPath();
                        // On a failed load the copied map still holds the file's previous memory,
                        // if one existed, so that older version stays in use.
                        Log.logErrorRB(e, "TF_TM_LOAD_ERROR", filename);
                        Core.getMainWindow().displayErrorRB(e, "TF_TM_LOAD_ERROR", filename);
                    }
                } else {
                    // the file was probably deleted
                    newTransMemories.remove(file.getPath());
                }
                LocalTranslate.this.transMemories = newTransMemories;
            }
        });
        tmMonitor.checkChanges();
        tmMonitor.start();
    }

    @Override
    public String translate(Language sLang, Language tLang, String text) throws Exception {
        // The input is tokenized once, but every stored source is re-tokenized on each call, so
        // cost grows with the total number of entries.
        Token[] strTokensStem = tok.tokenizeWords(text, ITokenizer.StemmingMode.MATCHING);
        LevenshteinDistance distance = new LevenshteinDistance();

        String result = null;
        int max = -1;

        for (ExternalTMX tmx : transMemories.values()) {
            for (PrepareTMXEntry entry : tmx.getEntries()) {
                Token[] candTokens = tok.tokenizeWords(entry.source, ITokenizer.StemmingMode.MATCHING);

                int similarityStem = FuzzyMatcher.calcSimilarity(distance,
                        strTokensStem, candTokens);

                // Scores 85, 92, 92 in turn give the second entry's translation with max 92. If no
                // score exceeds 80, the method returns null.
                if (similarityStem > MIN_MATCHING && similarityStem > max) {
                    result = entry.translation;
                    max = similarityStem;
                }
            }
        }
        return result;
    }
}
