/*
 * Binds stored media items to download rows and links them to the audio and video download
 * managers. Static helpers build the item list from MediaManager and look up each item's live
 * task, audio by nRid and video by strUrl. getView renders the state from stateOf and wires the
 * state tap to pause or enqueue, then re-renders. Deletion is left to the listener set by the
 * owning screen.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.download.DownloadState;
import apps.qinqinxiong.com.qqxopera.download.VideoDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.TaskModel;
import apps.qinqinxiong.com.qqxopera.utils.BaseListAdapter;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of download items: name, download state and progress. The state comes from the download
 * manager while it holds the task, otherwise from bDown. Tapping the state pauses a running task
 * and queues a paused or failed one again. The delete button shows only when a listener is set.
 */
public class DownloadListAdapter extends BaseListAdapter<MediaModal> {
    public interface OnDeleteListener {
        void onDelete(MediaModal media);
    }

    private OnDeleteListener deleteListener;

    public DownloadListAdapter(Activity activity) {
        super(activity);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * The stored items of one type (1 audio, else video); finished true keeps the downloaded
     * ones, false the unfinished ones, null all.
     */
    public static List<MediaModal> listByDown(int type, Boolean finished) {
        List<MediaModal> medias = new ArrayList<>();
        for (MediaModal media : MediaManager.getInstance().listByType(type)) {
            if (finished == null || finished == media.bDown) {
                medias.add(media);
            }
        }
        return medias;
    }

    public static TaskModel findTask(MediaModal media) {
        return media.nType == 1 ? AudioDownloadManager.getInstance().getTask(media.nRid)
                : VideoDownloadManager.getInstance().getTask(media.strUrl);
    }

    /**
     * A task held by a manager wins, since its state changes while it downloads; with none, the
     * state comes from a throwaway TaskModel built from the media.
     */
    public static DownloadState stateOf(MediaModal media) {
        TaskModel task = findTask(media);
        return task != null ? task.downState : new TaskModel(media).downState;
    }

    /**
     * Linear scan of the current data by nRid. It returns -1 when the id is not in the list, so
     * callers must check before using the result as a position.
     */
    public int indexOf(long nRid) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).nRid == nRid) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Rows are recycled, so every view below is set again for each position, including
        // listeners and visibility.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_item_download, parent, false);
        }
        final MediaModal media = getItem(position);
        final DownloadState state = stateOf(media);

        ((TextView) row.findViewById(R.id.download_name)).setText((position + 1) + ". " + media.strName);
        TextView stateView = row.findViewById(R.id.download_state);
        String[] labels = activity.getResources().getStringArray(R.array.download_state_labels);
        // The label array is indexed by the enum ordinal, so its entries must stay in
        // DownloadState declaration order and cover every state.
        stateView.setText(labels[state.ordinal()]);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is the one captured when the row was bound, so a tap acts on what the
                // row shows. Waiting or running tasks are paused, paused or failed ones are queued
                // again, and a complete item is left alone.
                if (state == DownloadState.E_WAIT || state == DownloadState.E_DOWNLOADING) {
                    if (media.nType == 1) {
                        AudioDownloadManager.getInstance().pause(media);
                    } else {
                        VideoDownloadManager.getInstance().pause(media);
                    }
                } else if (state == DownloadState.E_PAUSE || state == DownloadState.E_FAIL) {
                    if (media.nType == 1) {
                        AudioDownloadManager.getInstance().enqueue(media);
                    } else {
                        VideoDownloadManager.getInstance().enqueue(media);
                    }
                }
                // Re-binds the visible rows so that each one reads its state again through
                // stateOf.
                notifyDataSetChanged();
            }
        });

        ProgressBar progress = row.findViewById(R.id.download_progress);
        // Only a complete item hides the bar; paused and failed items keep a determinate bar whose
        // progress is never set here.
        progress.setVisibility(state == DownloadState.E_COMPLETE ? View.GONE : View.VISIBLE);
        // The managers report no byte counts, so a running task shows an indeterminate bar.
        progress.setIndeterminate(state == DownloadState.E_DOWNLOADING || state == DownloadState.E_WAIT);

        View deleteView = row.findViewById(R.id.download_delete);
        // The button is hidden when no listener is set, so the click handler below is not reached
        // with a null listener.
        deleteView.setVisibility(deleteListener == null ? View.GONE : View.VISIBLE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(media);
            }
        });
        return row;
    }
}
