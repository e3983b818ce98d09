/*
 * Singleton that keeps the MediaModal download records in App's greenDAO session in step with the
 * files on disk and with listeners. Type 1 is handled as audio and every other type as video.
 * addToDownload stamps and stores a record, and also queues a video with VideoDownloadManager.
 * deleteByRid removes the row and then the audio file or the engine's download. Both post an
 * EventMessage on the default EventBus and show a toast. Lookups by rid use unique(), which
 * expects at most one row per rid.
 */
package apps.qinqinxiong.com.qqxopera.modal;

import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.database.MediaModalDao;
import apps.qinqinxiong.com.qqxopera.download.VideoDownloadManager;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;

import com.youku.cloud.download.DownLoadManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MediaManager {
    private static final MediaManager INSTANCE;

    static {
        // Created eagerly when the class loads, so getInstance needs no locking.
        INSTANCE = new MediaManager();
    }

    public static MediaManager getInstance(){
        return INSTANCE;
    }

    private MediaManager(){

    }

    /**
     * Records of one type in one collection, oldest added first, because lnDownTime is stamped
     * each time a record is added.
     */
    public List<MediaModal> listByTypeAndCid(int nType, long nCid){
        return App.getDaoSession().queryBuilder(MediaModal.class).
                where(MediaModalDao.Properties.NType.eq(nType), MediaModalDao.Properties.NCid.eq(nCid)).
                orderAsc(MediaModalDao.Properties.LnDownTime).
                list();
    }

    /**
     * Splits records into two groups: type 1 alone, or every type other than 1. For example, nType
     * 2 returns rows of type 2 and type 3 alike, each group ordered oldest-added first.
     */
    public List<MediaModal> listByType(int nType){
        if(1 == nType){
            return App.getDaoSession().queryBuilder(MediaModal.class).
                    where(MediaModalDao.Properties.NType.eq(1)).
                    orderAsc(MediaModalDao.Properties.LnDownTime).
                    list();

        }
        return App.getDaoSession().queryBuilder(MediaModal.class).
                where(MediaModalDao.Properties.NType.notEq(1)).
                orderAsc(MediaModalDao.Properties.LnDownTime).
                list();
    }

    /**
     * Each add restamps lnDownTime, so re-adding an existing rid replaces its row and moves it to
     * the end of the lists above. An audio row keeps its incoming bDown; a video row is reset to
     * false, stored, then queued. The toast and the event follow in both branches.
     */
    public void addToDownload(MediaModal modal){
        if(modal.getNType() == 1){
            modal.setLnDownTime(new Date().getTime());
            App.getDaoSession().insertOrReplace(modal);
        }else {
            modal.setBDown(false);
            modal.setLnDownTime(new Date().getTime());
            App.getDaoSession().insertOrReplace(modal);
            VideoDownloadManager.getInstance().enqueue(modal);
        }
        Toast.makeText(App.getInstance(), "成功加入下载列表", Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new EventMessage(modal.getNType() == 1 ? EventType.E_AUDIO_ADD : EventType.E_VIDEO_ADD, "media Download"));
    }

    /**
     * When no row has this rid, nothing happens: no toast and no event. Otherwise the row is
     * deleted before its media, and the event is posted last.
     */
    public void deleteByRid(long rid){
        MediaModal modal = App.getDaoSession().queryBuilder(MediaModal.class).
                where(MediaModalDao.Properties.NRid.eq(rid)).
                unique();
        if(modal != null){
            App.getDaoSession().getMediaModalDao().deleteByKey(rid);
            if(modal.getNType() == 1){
                // Named as AudioDownloadManager writes it: the extension follows the URL.
                String ext = modal.getStrUrl().contains(".mp3") ? ".mp3" : modal.getStrUrl().contains(".m4a") ? ".m4a" : ".aac";
                // For example, rid 42 with a URL containing .m4a gives downloadDir/42.m4a. .mp3 is
                // checked first, and a URL with neither falls back to .aac.
                String fileName = AppConfig.downloadDir + File.separator + modal.getNRid()+ext;
                if(FileUtils.exists(fileName)){
                    FileUtils.delete(fileName);
                }
            }else{
                // A video's file is kept by the download engine under its vid.
                DownLoadManager.getInstance().deleteDownLoad(modal.getStrUrl());
            }
            EventBus.getDefault().post(new EventMessage(modal.getNType() == 1 ? EventType.E_AUDIO_DELETE : EventType.E_VIDEO_DELETE, "media Delete"));
            Toast.makeText(App.getInstance(), "成功删除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True exactly when a row with this rid is stored.
     */
    public boolean existsByRid(long rid){
        MediaModal modal = App.getDaoSession().queryBuilder(MediaModal.class).
                where(MediaModalDao.Properties.NRid.eq(rid)).
                unique();

        if(modal != null){
            return true;
        }
        return false;
    }

    /**
     * Writes only when the rid is already stored, so it never creates a row. The stored fields are
     * all replaced by the given object's fields.
     */
    public void updateIfExists(MediaModal modal){
        MediaModal mediaModal = App.getDaoSession().queryBuilder(MediaModal.class).
                where(MediaModalDao.Properties.NRid.eq(modal.getNRid())).unique();
        if(mediaModal != null){
            App.getDaoSession().insertOrReplace(modal);
        }
    }

    /**
     * Returns null when no row has this rid.
     */
    public MediaModal findByRid(long rid){
        return App.getDaoSession().queryBuilder(MediaModal.class).
                where(MediaModalDao.Properties.NRid.eq(rid)).
                unique();
    }
}
