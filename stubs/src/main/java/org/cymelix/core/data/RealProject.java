/* Stand-in for the Cymelix host: an open project. */
package org.cymelix.core.data;

import org.cymelix.tokenizer.DefaultTokenizer;
import org.cymelix.tokenizer.ITokenizer;

public class RealProject {

    private final ProjectProperties props;
    private final ITokenizer sourceTokenizer = new DefaultTokenizer();

    public RealProject(ProjectProperties props) {
        this.props = props;
    }

    public ProjectProperties getProjectProperties() {
        return props;
    }

    public ITokenizer getSourceTokenizer() {
        return sourceTokenizer;
    }
}
