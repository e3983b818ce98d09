/*
 * Keeps the watched-video history in memory, loading it from the file on first access and
 * rewriting the whole file after each add. Both methods lock on the single instance, and
 * getHistory hands out a copy, so callers cannot change the stored list.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import apps.qinqinxiong.com.qqxopera.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Videos played, newest first, one entry per video (strUrl is the vid). The list is kept in a file
 * in the app's files dir, so it outlives the process.
 */
public class HistoryManager {
    private static final HistoryManager INSTANCE = new HistoryManager();

    private List<MediaModal> history;

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    private HistoryManager() {
    }

    private File file() {
        return new File(App.getInstance().getFilesDir(), "video_history");
    }

    public synchronized List<MediaModal> getHistory() {
        if (history == null) {
            history = new ArrayList<>();
            if (file().exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
                    history = (List<MediaModal>) in.readObject();
                } catch (Exception e) {
                    // An unreadable file gives an empty history.
                }
            }
        }
        return new ArrayList<>(history);
    }

    /**
     * Moves the video to the front, dropping an earlier entry with the same vid, and saves the list.
     */
    public synchronized void addHistory(MediaModal video) {
        if (video == null) {
            return;
        }
        // Called for its side effect of loading the file into history before the list is edited.
        getHistory();
        // Walking from the end means remove(i) shifts only entries that were already checked.
        // Entries with a null strUrl are never removed, and a video with a null strUrl removes
        // nothing, so such a video can appear more than once.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).strUrl != null && history.get(i).strUrl.equals(video.strUrl)) {
                history.remove(i);
            }
        }
        history.add(0, video);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            out.writeObject(new ArrayList<>(history));
        } catch (Exception e) {
            // The entry stays in memory when the file cannot be written.
        }
    }
}
