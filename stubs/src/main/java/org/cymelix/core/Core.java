/* Stand-in for the Cymelix host: the open project and the main window. */
package org.cymelix.core;

import org.cymelix.core.data.RealProject;

public class Core {

    private static RealProject project;
    private static final MainWindow mainWindow = new MainWindow();

    /** The open project, or null. */
    public static RealProject getProject() {
        return project;
    }

    public static void setProject(RealProject newProject) {
        project = newProject;
    }

    public static MainWindow getMainWindow() {
        return mainWindow;
    }
}
