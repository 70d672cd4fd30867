/* Stand-in for the Cymelix host: the settings of a project. */
package org.cymelix.core.data;

import java.io.File;

public class ProjectProperties {

    private final File projectDir;

    public ProjectProperties(File projectDir) {
        this.projectDir = projectDir;
    }

    /** The project folder, ending with the separator. */
    public String getProjectRoot() {
        return projectDir.getAbsolutePath() + File.separator;
    }
}
