/*
 * Queues video downloads keyed by each MediaModal's strUrl, which serves as the video id, and runs
 * them one at a time through the SDK DownLoadManager. startNext resumes an unfinished SDK task or
 * registers a new one, and sets the static isDownloading flag. The listener installed in the
 * constructor routes start, finish, timeout and error events to the static onStateChanged, which
 * updates the media record, posts an EventBus message, clears the flag and starts the next waiting
 * task.
 */
package apps.qinqinxiong.com.qqxopera.download;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.TaskModel;

import com.youku.cloud.download.DownLoadManager;
import com.youku.download.DownInfo;
import com.youku.download.DownLoaderListener;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;

public class VideoDownloadManager {
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();
    /**
     * Static so the static onStateChanged can clear it; currentVid records which id it belongs to.
     */
    private static Boolean isDownloading = false;
    private HashMap<String, TaskModel> tasks;
    private String currentVid;

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    private DownLoadManager downLoadManager;

    private VideoDownloadManager() {
        tasks = new HashMap<>();
        downLoadManager = DownLoadManager.getInstance();
        isDownloading = false;
        //设置存储路径
        downLoadManager.setSaveAbsolutePath(App.getAppInstance().getExternalFilesDir(null).getAbsolutePath() + "/opera_video_down/");
        //设置后台下载监听
        downLoadManager.setDownLoaderListener(new DownLoaderListener() {

            @Override
            public void onStart(String vid) {
                super.onStart(vid);
                // E_DOWNLOADING has no case in onStateChanged, so a start is only logged.
                onStateChanged(vid, DownloadState.E_DOWNLOADING, 0f);
            }

            @Override
            public void onFinshed(String vid) {
                super.onFinshed(vid);
                onStateChanged(vid, DownloadState.E_COMPLETE, 0f);
            }

            @Override
            public void onProgress(String vid, double progressRate, double speed) {
                super.onProgress(vid, progressRate, speed);
            }

            @Override
            public void onTimeout(String vid) {
                super.onTimeout(vid);
                onStateChanged(vid, DownloadState.E_FAIL, 0f);
            }

            @Override
            public void onError(String vid, int errorCode, Exception e) {
                super.onError(vid, errorCode, e);
                onStateChanged(vid, DownloadState.E_FAIL, 0f);
            }
        });
    }

    public void addTask(MediaModal media, DownloadState state) {
        // Keyed by strUrl, so adding the same video again only changes the existing task's state.
        if (!tasks.containsKey(media.strUrl)) {
            TaskModel taskModel = new TaskModel(media);
            taskModel.downState = state;
            tasks.put(media.strUrl, taskModel);
        } else {
            updateState(media.strUrl, state);
        }
        startNext();
    }

    public void enqueue(MediaModal media) {
        addTask(media, DownloadState.E_WAIT);
    }

    public void startNext() {

        if (isDownloading) {
            return;
        }

        Iterator iterator = tasks.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            TaskModel taskModel = tasks.get(key);
            String vid = taskModel.strUrl;
            // Only E_WAIT tasks start; paused and failed ones stay in the map until re-added as
            // waiting.
            if (taskModel.downState != DownloadState.E_WAIT) {
                continue;
            }

            DownInfo downInfo = downLoadManager.getDownInfoByVid(vid);
            if (downInfo != null) {
                // A video the SDK already holds as done is skipped, and its entry stays E_WAIT in
                // the map.
                if (!downInfo.isDone()) {
                    currentVid = taskModel.getStrUrl();
                    isDownloading = true;
                    downLoadManager.startDownLoad(taskModel.getStrUrl());
                } else { //downloaded
                    continue;
                }
            } else {
                currentVid = taskModel.getStrUrl();
                isDownloading = true;
                // Unknown ids must be registered with the SDK before startDownLoad; the empty
                // strings and the 4 are passed as given.
                downLoadManager.addNewTask(taskModel.getStrUrl(), "", "", 4);
                downLoadManager.startDownLoad(taskModel.getStrUrl());
            }

            // Stops after the first task started, keeping a single active download.
            break;
        }
    }

    public void pause(MediaModal media) {
        String vid = media.strUrl;
        //暂停正在下载的任务；
        if (vid != null && vid.equals(currentVid)) {
            downLoadManager.stopDownLoad(vid);
            currentVid = null;
            isDownloading = false;
        }

        // The task is stored back as E_PAUSE; pause does not call startNext, so another task
        // starts only on a later add, remove or listener event.
        TaskModel temp_model = tasks.get(media.strUrl);
        temp_model.setDownState(DownloadState.E_PAUSE);
        tasks.remove(media.strUrl);
        tasks.put(temp_model.strUrl, temp_model);
    }

    public void updateState(String vid, DownloadState state) {
        if (tasks.containsKey(vid)) {
            // Completion drops the task; other states overwrite downState in place, and unknown
            // ids are ignored.
            if (state == DownloadState.E_COMPLETE) {
                tasks.remove(vid);
            } else {
                TaskModel taskModel = tasks.get(vid);
                taskModel.downState = state;
                tasks.remove(vid);
                tasks.put(vid, taskModel);
            }
        }
    }

    /**
     * Asks the SDK rather than the map, so a finished video reports true even after its task was
     * removed.
     */
    public boolean isDone(String vid) {
        DownInfo info = downLoadManager.getDownInfoByVid(vid);
        if(info != null){
            return info.isDone();
        }else{
            return false;
        }
    }

    public void remove(MediaModal media) {

        if (tasks.containsKey(media.strUrl)) {
            // stopDownLoad is sent for any tracked id, while the flag clears only when the id is
            // the current one.
            downLoadManager.stopDownLoad(media.strUrl);
            tasks.remove(media.strUrl);
            if (media.strUrl != null && media.strUrl.equals(currentVid)) {
                currentVid = null;
                isDownloading = false;
            }
        }

        startNext();

    }

    public TaskModel getTask(String vid) {
        return tasks.get(vid);
    }

    /**
     * Runs on SDK listener events; every state is logged, progress is never read, and E_WAIT or
     * E_DOWNLOADING change nothing.
     */
    private static void onStateChanged(String vid, DownloadState downState, float progress) {

        System.out.println("download state is : " + downState);
        switch (downState) {
            case E_COMPLETE: {
                TaskModel taskModel = getInstance().getTask(vid);
                if (taskModel != null) {
                    MediaModal media = MediaManager.getInstance().findByRid(taskModel.nRid);
                    if (media != null) {
                        //标记为下载完成
                        media.bDown = true;
                        MediaManager.getInstance().updateIfExists(media);

                        EventBus.getDefault().post(new EventMessage(EventType.E_VIDEO_FINISH, media.nRid, "1"));
                        getInstance().updateState(vid, DownloadState.E_COMPLETE);
                    }
                }
                // Clearing the flag before startNext lets the next E_WAIT task begin.
                isDownloading = false;
                getInstance().startNext();
            }
            break;
            case E_FAIL: {
                TaskModel taskModel = getInstance().getTask(vid);
                if (taskModel != null) {
                    EventBus.getDefault().post(new EventMessage(EventType.E_VIDEO_ERROR, taskModel.nRid, "0"));
                }
                // A failed task stays in the map as E_FAIL, so the following startNext moves past
                // it.
                getInstance().updateState(vid, DownloadState.E_FAIL);
                isDownloading = false;
                getInstance().startNext();
            }
            break;
            case E_PAUSE:
                break;
        }
    }
}
