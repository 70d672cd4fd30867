/* Stand-in for the Cymelix host: the project events. */
package org.cymelix.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cymelix.core.events.IProjectEventListener;

public class CoreEvents {

    private static final List<IProjectEventListener> projectListeners = new CopyOnWriteArrayList<>();

    public static void registerProjectChangeListener(IProjectEventListener listener) {
        projectListeners.add(listener);
    }

    /** Tells every registered listener that the project changed. */
    public static void fireProjectChange(IProjectEventListener.PROJECT_CHANGE_TYPE eventType) {
        for (IProjectEventListener listener : projectListeners) {
            listener.onProjectChanged(eventType);
        }
    }
}
