/*
 * Queues audio downloads keyed by resource id and fetches them one at a time over HTTP. enqueue or
 * addTask records a TaskModel, then startNext starts a request for a waiting task and sets the
 * shared isDownloading flag so no second request starts. The HTTP callbacks write the body to a
 * file and report through the static onStateChanged, which marks the media as downloaded, posts an
 * EventBus message, clears the flag and calls startNext again. pause and remove cancel the active
 * request and clear currentTask, so a late callback for it is ignored.
 */
package apps.qinqinxiong.com.qqxopera.download;

import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.TaskModel;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;
import apps.qinqinxiong.com.qqxopera.utils.HttpClientHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class AudioDownloadManager {

    /**
     * Eager singleton; currentTask and isDownloading are static because the static onStateChanged
     * reads and clears them.
     */
    private static final AudioDownloadManager INSTANCE = new AudioDownloadManager();
    private static TaskModel currentTask;
    private static Boolean isDownloading = false;
    /**
     * Keyed by MediaModal.nRid; holds waiting, paused and failed tasks, while completed ones are
     * removed.
     */
    private HashMap<Long, TaskModel> tasks;

    public static AudioDownloadManager getInstance() {
        return INSTANCE;
    }

    private AudioDownloadManager() {
        tasks = new HashMap<>();
        isDownloading = false;
    }

    /**
     * Unknown ids are ignored; for other states startNext does nothing while isDownloading is
     * true.
     */
    public void updateState(long rid, DownloadState state) {
        if (tasks.containsKey(rid)) {
            if (state == DownloadState.E_COMPLETE) {
                tasks.remove(rid);
            } else {
                TaskModel taskModel = tasks.get(rid);
                taskModel.downState = state;
                tasks.remove(rid);
                tasks.put(rid, taskModel);
                startNext();
            }


        }
    }

    public void addTask(MediaModal media, DownloadState state) {
        // Adding the same rid again reuses the existing task and only changes its state, so one
        // media never gets two entries.
        if (!tasks.containsKey(media.nRid)) {
            TaskModel taskModel = new TaskModel(media);
            taskModel.downState = state;
            tasks.put(media.nRid, taskModel);
        } else {
            updateState(media.nRid, state);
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

        // Takes the first E_WAIT task in HashMap iteration order, which is not the order tasks
        // were added.
        Iterator iterator = tasks.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            TaskModel taskModel = tasks.get(key);
            if (taskModel.downState == DownloadState.E_WAIT) {
                currentTask = taskModel;
                HttpClientHelper.download(taskModel.strUrl, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        System.out.println("audio down success!");
                        // If pause or remove cleared or replaced currentTask since this request
                        // began, the response is stale and dropped.
                        if (currentTask != taskModel) {
                            return;
                        }

                        try {

                            // Extension comes from a substring check on the URL, defaulting to
                            // .aac: ".../a.m4a?x=1" gives ".m4a", so rid 42 is saved as
                            // downloadDir/42.m4a.
                            String file_ext = ".aac";
                            if (currentTask.strUrl.contains(".mp3")) {
                                file_ext = ".mp3";
                            } else if (currentTask.strUrl.contains(".m4a")) {
                                file_ext = ".m4a";
                            }

                            String str_path = AppConfig.downloadDir + File.separator + currentTask.nRid + file_ext;
                            FileUtils.writeFile(str_path, responseBody);
                        } catch (Exception e) {
                            onStateChanged(DownloadState.E_FAIL, 0.0f);
                            return;
                        }
                        onStateChanged(DownloadState.E_COMPLETE, 1.0f);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        if (currentTask != taskModel) {
                            return;
                        }
                        onStateChanged(DownloadState.E_FAIL, 0.0f);

                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                });

                isDownloading = true;
                break;
            }

        }

    }

    public void pause(MediaModal media) {
        // cancelAll stops every request in HttpClientHelper; clearing the flag lets startNext pick
        // another waiting task.
        if (currentTask != null && currentTask.nRid == media.nRid) {
            HttpClientHelper.cancelAll();
            currentTask = null;

            isDownloading = false;
        }
        // The task stays as E_PAUSE, which startNext skips until addTask sets it back to E_WAIT.
        updateState(media.nRid, DownloadState.E_PAUSE);
        startNext();

    }

    public void remove(MediaModal media) {

        if (tasks.containsKey(media.nRid)) {
            if (currentTask != null && currentTask.nRid == media.nRid) {
                HttpClientHelper.cancelAll();
                isDownloading = false;
                currentTask = null;
            }
            tasks.remove(media.nRid);
            startNext();
        }

    }

    public TaskModel getTask(long rid) {
        return tasks.get(rid);
    }

    /**
     * True for a stored task that is waiting or in progress; unknown ids give false.
     */
    public boolean isActive(long rid) {
        TaskModel taskModel = tasks.get(rid);
        if (taskModel != null) {
            DownloadState downloadState = taskModel.downState;
            if (downloadState != DownloadState.E_PAUSE && downloadState != DownloadState.E_FAIL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the HTTP callbacks while currentTask is still set; progress is not read.
     */
    public static void onStateChanged(DownloadState downState, float progress) {

        switch (downState) {
            case E_COMPLETE: {
                // A null currentTask means pause or remove already cleared it, so nothing is
                // marked.
                if (currentTask == null) {
                    return;
                }

                MediaModal media = MediaManager.getInstance().findByRid(currentTask.nRid);
                if (media != null) {
                    //标记为下载完成
                    media.bDown = true;
                    MediaManager.getInstance().updateIfExists(media);
                    EventBus.getDefault().post(new EventMessage(EventType.E_AUDIO_FINISH, media.nRid, "1"));
                }
                // The finished task is removed before the flag clears, so the following startNext
                // cannot pick it again.
                getInstance().updateState(currentTask.nRid, DownloadState.E_COMPLETE);
                isDownloading = false;
                getInstance().startNext();
            }
            break;
            case E_FAIL:
                if (currentTask != null) {
                    EventBus.getDefault().post(new EventMessage(EventType.E_AUDIO_ERROR, currentTask.nRid, "0"));
                    // Kept as E_FAIL rather than removed, so it is not retried until re-added.
                    getInstance().updateState(currentTask.nRid, DownloadState.E_FAIL);
                }
                isDownloading = false;
                getInstance().startNext();
                break;
            case E_PAUSE:
                break;
        }
    }
}
