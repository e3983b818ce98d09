/*
 * Lists the video download records that DownloadListAdapter.listByDown(2, false) returns and keeps
 * them current from the video EventBus messages. Add, finish and delete messages reload the list
 * and toggle the empty tip. Progress and error messages rebind the rows. Tapping a row finds the
 * task in VideoDownloadManager by strUrl, or builds a TaskModel from the row if there is none, and
 * queues it when it is paused or failed. The subscription lives from onCreate to onDestroy, while
 * the list view and the tip come from onCreateView.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import apps.qinqinxiong.com.qqxopera.download.VideoDownloadManager;
import apps.qinqinxiong.com.qqxopera.download.DownloadState;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.TaskModel;
import apps.qinqinxiong.com.qqxopera.ui.mine.DownloadListAdapter;

import com.qinqinxiong.apps.qqxopera.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DowningVideoFragment extends Fragment implements AdapterView.OnItemClickListener {
    private DownloadListAdapter adapter;
    private ListView listView;
    private TextView emptyTips;

    /**
     * Rebinds one visible row in place by turning its adapter position into a child index:
     * position 7 with first visible 5 rebinds child 2. An nRid not in the list (-1) or a row above
     * the window is skipped.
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

    /**
     * MAIN_ORDERED, so an add posted before the caller queues the download is handled after it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void Event(EventMessage msg) {
        switch (msg.getType()) {
            // Progress and error events change only row states, which rebinding rereads.
            case E_VIDEO_DOWNING:
            case E_VIDEO_ERROR:
                adapter.notifyDataSetChanged();
                break;
            case E_VIDEO_ADD:
            case E_VIDEO_FINISH:
            case E_VIDEO_DELETE:
                // Only these messages change which rows exist, so the list is fetched again and
                // the tip follows its size.
                adapter.setData(DownloadListAdapter.listByDown(2, false));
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

        adapter = new DownloadListAdapter(getActivity());
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downing_video, container, false);
        listView = view.findViewById(R.id.video_downing_list_view);
        emptyTips = view.findViewById(R.id.tips_video_no_downing);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Returning false leaves the long press unconsumed, so nothing happens on it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                return false;
            }
        });

        // Same load as the add, finish and delete branch, for the first display.
        adapter.setData(DownloadListAdapter.listByDown(2, false));
        if (adapter.getCount() != 0) {
            emptyTips.setVisibility(View.GONE);
        } else {
            emptyTips.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaModal model = adapter.getItem(position);
        // The controller's copy carries the live status; the list item supplies only strUrl.
        TaskModel task = VideoDownloadManager.getInstance().getTask(model.strUrl);
        if (task == null) {
            // When the controller does not know the task, the stored copy is used so the click
            // still acts.
            task = new TaskModel(model);
        }

        if (task != null) {
            DownloadState state = task.downState;
            // A paused task is started and a failed one queued again. Other states only refresh
            // the row.
            if (state == DownloadState.E_PAUSE || state == DownloadState.E_FAIL) {
                // The copy built from the row is enqueued too, so a row the manager does not yet
                // track can still be started.
                VideoDownloadManager.getInstance().enqueue(task);
            }

            // Rebinds the tapped row so its new state shows without reloading the list.
            refreshItem(task.nRid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
