/* Stand-in for the Cymelix host: watches the files of a folder by polling. */
package org.cymelix.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DirectoryMonitor extends Thread {

    public interface Callback {
        void fileChanged(File file);
    }

    private final File dir;
    private final Callback callback;
    private final Map<File, Long> lastModified = new HashMap<>();

    public DirectoryMonitor(File dir, Callback callback) {
        this.dir = dir;
        this.callback = callback;
        setDaemon(true);
    }

    /** Calls back for each file of the folder that is new, changed or gone since the last check. */
    public synchronized void checkChanges() {
        Map<File, Long> gone = new HashMap<>(lastModified);
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Long previous = gone.remove(file);
            long modified = file.lastModified();
            if (previous == null || previous != modified) {
                lastModified.put(file, modified);
                callback.fileChanged(file);
            }
        }
        for (File file : gone.keySet()) {
            lastModified.remove(file);
            callback.fileChanged(file);
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            checkChanges();
        }
    }
}
