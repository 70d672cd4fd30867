/* Stand-in for the Cymelix host: a listener of project events. */
package org.cymelix.core.events;

public interface IProjectEventListener {

    enum PROJECT_CHANGE_TYPE {
        LOAD
    }

    void onProjectChanged(PROJECT_CHANGE_TYPE eventType);
}
