package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.qinqinxiong.com.qqxopera.modal.TaskModel;

import download.DownloadController;
import download.DownloadState;

import com.qinqinxiong.apps.qqxopera.R;

import task.TaskConverter;
import task.TaskEvent;
import task.TaskRepository;

import adapter.AudioDownloadingAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists audio download tasks, which are media type 1, and keeps the rows in step with download
 * events delivered on the main thread.
 */
public class DowningAudioFragment extends Fragment implements AdapterView.OnItemClickListener {
    private AudioDownloadingAdapter adapter;
    private ListView listView;
    private TextView emptyTips;

    /**
     * Rebinds a single row by passing its current child view to getView as the view to reuse,
     * instead of redrawing the whole list. Rows above the first visible position have no child and
     * are skipped.
     */
    private void refreshItem(long nRid) {
        int index;
        if (-1 != (index = adapter.indexOf(nRid))) {
            int first = listView.getFirstVisiblePosition();
            if (index >= first) {
                View view = listView.getChildAt(index - first);
                adapter.getView(index, view, listView);
            }
        }
    }

    private void updateProgress(long nRid, long down_current, long down_total) {
        // A total of 0 gives no meaningful percentage, so the event is dropped.
        if (down_total == 0) {
            return;
        }

        int index;
        if (-1 != (index = adapter.indexOf(nRid))) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // Only visible rows have a child view, and getChildAt counts from the first visible
            // position.
            if (index >= first && index <= last) {
                View view = listView.getChildAt(index - first);

                ProgressBar progress = view.findViewById(R.id.downing_audio_progress);
                if (progress != null) {
                    // Example: 512 of 2048 gives 51200 / 2048.0 = 25.0, shown as 25.
                    progress.setProgress((int) (down_current * 100 / (down_total * 1.0)));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TaskEvent msg) {
        // Events for other media types are left to the other page.
        if (msg.getMediaType() != 1) {
            return;
        }
        switch (msg.getAction()) {
            // Progress events change only the progress bar, which keeps frequent updates cheap.
            case E_DOWN_DOWNING:
                updateProgress(msg.getRid(), msg.getCurrent(), msg.getTotal());
                break;
            case E_DOWN_ERROR:
                refreshItem(msg.getRid());
                break;
            // These actions change which tasks exist, so the list is reloaded from the repository
            // and the empty tip is updated to match.
            case E_DOWN_ADD:
            case E_DOWN_FINISH:
            case E_DOWN_DELETE:
                adapter.setTasks(TaskRepository.getInstance().getTasks(1));
                adapter.refresh();
                if (adapter.getCount() != 0) {
                    emptyTips.setVisibility(View.GONE);
                } else {
                    emptyTips.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new AudioDownloadingAdapter(getActivity());
        // Registration lasts from onCreate until the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downing_audio, container, false);
        listView = view.findViewById(R.id.audio_downing_list_view);
        emptyTips = view.findViewById(R.id.tips_audio_no_downing);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        adapter.setTasks(TaskRepository.getInstance().getTasks(1));
        adapter.refresh();
        if (adapter.getCount() != 0) {
            emptyTips.setVisibility(View.GONE);
        } else {
            emptyTips.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskModel model = adapter.getItem(position);
        // The controller's copy carries the live status; the list item supplies only nRid. If the
        // controller does not know the task, the click does nothing.
        TaskModel fastModel = DownloadController.getInstance().findTask(model.nRid);

        if (fastModel != null) {
            int statusDowning = fastModel.status;
            // Status 0 or 1 starts the download, and status 2 or 4 moves it back to E_WAIT. Other
            // statuses only refresh the row.
            if (statusDowning == 0 || statusDowning == 1) {
                DownloadController.getInstance().start(fastModel);
            } else if (statusDowning == 2 || statusDowning == 4) {
                DownloadController.getInstance().changeState(TaskConverter.convert(fastModel), DownloadState.E_WAIT);
            }

            refreshItem(fastModel.nRid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
