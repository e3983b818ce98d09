/*
 * Singleton queue of media with a current position, stepped by previous and next. Unlike PlayList,
 * setMedias keeps the caller's list itself, so changes to that list show here. It also leaves the
 * index unchanged.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import java.util.ArrayList;
import java.util.List;

public class PlayQueue {
    private static final PlayQueue INSTANCE;

    static {
        INSTANCE = new PlayQueue();
    }

    private int index;
    private List<MediaModal> medias = new ArrayList<>(0);

    private long listId;

    public static PlayQueue getInstance(){
        return INSTANCE;
    }

    private PlayQueue(){
    }

    public void setMedias(List<MediaModal> medias, long listId){
        this.listId = listId;
        this.medias = medias;
    }

    public MediaModal getCurrent(){
        if(medias.size() == 0 || index >= medias.size()){
            return null;
        }
        return medias.get(index);
    }

    public MediaModal previous(){
        if(medias.size() == 0){
            return null;
        }

        // Stops at the first item instead of wrapping: at index 0 it returns item 0 again.
        if(index >= 1){
            index = index - 1;
        }
        return medias.get(index);
    }

    public MediaModal next(){
        if(medias.size() == 0){
            return null;
        }

        // Wraps to the start, so with 4 items index 3 goes to 0.
        index = (index+1) % medias.size();
        return medias.get(index);
    }

    public void setIndex(int index){
        // Out-of-range values are ignored, and the old index stays.
        if(index >= medias.size() || index < 0){
            return;
        }

        this.index = index;
    }
}
