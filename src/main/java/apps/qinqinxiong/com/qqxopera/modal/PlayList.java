/*
 * Singleton holding the current playlist, a position in it and an AudioMode. setMedias copies the
 * given items into its own list, so later changes to the caller's list don't show here, and it
 * does not reset the index. next either advances with wrap-around or, in SINGLE mode, returns the
 * current item again. getCurrent returns null for an empty list or an index past the end.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
    private static final PlayList INSTANCE;

    static {
        INSTANCE = new PlayList();
    }

    private int index;
    private AudioMode mode = AudioMode.SEQUENCE;
    private List<MediaModal> medias = new ArrayList<>(0);
    private long listId;

    public static PlayList getInstance() {
        return INSTANCE;
    }

    private PlayList() {
    }

    public List<MediaModal> getMedias() {
        return medias;
    }

    public void setMedias(List<MediaModal> medias, long listId) {
        this.listId = listId;
        this.medias.clear();
        this.medias.addAll(medias);
    }

    public MediaModal getCurrent() {
        if (medias.size() == 0 || index >= medias.size()) {
            return null;
        }
        return medias.get(index);
    }

    public MediaModal next() {
        switch (mode) {
            case SEQUENCE:
                if (medias.size() == 0) {
                    return null;
                }
                // With 3 items, index 2 wraps to 0.
                index = (index + 1) % medias.size();
                return medias.get(index);
            case SINGLE:
                if (medias.size() == 0) {
                    return null;
                }
                return medias.get(index);
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // An empty list leaves the index unchanged.
        if (medias.size() == 0) {
            return;
        }
        // An index at or past the end wraps by remainder, so 5 with 3 items becomes 2.
        if (index >= medias.size() || index < 0) {
            this.index = index % medias.size();
            return;
        }
        this.index = index;
    }

    public void setMode(AudioMode mode) {
        this.mode = mode;
    }

    public AudioMode getMode() {
        return mode;
    }
}
