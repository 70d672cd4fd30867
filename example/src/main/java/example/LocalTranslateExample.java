/*
 * Command-line demonstration of LocalTranslate: it opens the project in PROJECT_DIR, then prints
 * the English-to-French translation of each further argument, or a placeholder when none is found.
 */
package example;

import java.io.File;

import org.cymelix.core.Core;
import org.cymelix.core.CoreEvents;
import org.cymelix.core.data.ProjectProperties;
import org.cymelix.core.data.RealProject;
import org.cymelix.core.events.IProjectEventListener;
import org.cymelix.core.machinetranslators.LocalTranslate;
import org.cymelix.util.Language;

/**
 * Usage: LocalTranslateExample PROJECT_DIR TEXT...
 * Opens a project on PROJECT_DIR and prints what LocalTranslate gives for each TEXT.
 */
public class LocalTranslateExample {

    public static void main(String[] args) throws Exception {
        LocalTranslate translator = new LocalTranslate();
        Core.setProject(new RealProject(new ProjectProperties(new File(args[0]))));
        // The translator already exists when the project is set, so the LOAD event is sent after
        // setProject to tell listeners of the new project.
        CoreEvents.fireProjectChange(IProjectEventListener.PROJECT_CHANGE_TYPE.LOAD);
        for (int i = 1; i < args.length; i++) {
            String translation = translator.translate(new Language("en"), new Language("fr"), args[i]);
            System.out.println(args[i] + " -> " + (translation == null ? "(no translation)" : translation));
        }
    }
}
