/*
 * Shows one type's stored download items and keeps them current through EventBus. newInstance
 * stores the type in the arguments, and onCreate reads it and builds the adapter with a delete
 * handler. onCreateView fills the list and registers for events, and onDestroyView unregisters.
 * Add, finish, error and delete events of the matching type reload the whole list; taps hand the
 * list to the audio player or to the video player activity.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.download.VideoDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A mine-tab page listing the downloaded and queued items of one type (1 audio, 2 video) with
 * their download state. A tap plays the list from that row; delete removes the row, its file and
 * its running download.
 */
public class DownloadListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private int type;
    private DownloadListAdapter adapter;
    private ListView listView;
    private TextView emptyTips;

    /**
     * Use this rather than the constructor: onCreate reads the type from the arguments and has no
     * fallback when they are missing.
     */
    public static DownloadListFragment newInstance(int type) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 1 is handled as video throughout this fragment.
        type = getArguments().getInt("type");
        adapter = new DownloadListAdapter(getActivity());
        adapter.setOnDeleteListener(new DownloadListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(MediaModal media) {
                // The running download is removed from its manager before the stored row is
                // deleted.
                if (type == 1) {
                    AudioDownloadManager.getInstance().remove(media);
                } else {
                    VideoDownloadManager.getInstance().remove(media);
                }
                // Removes the row and its file and posts the delete event, which reloads
                // this list and lets the other lists show their download buttons again.
                MediaManager.getInstance().deleteByRid(media.nRid);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        listView = view.findViewById(R.id.download_list_view);
        emptyTips = view.findViewById(R.id.tips_no_download);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list is filled before registering, so events missed while the view did not exist are
        // covered by this fresh load.
        reload();
        // Registered only while the views exist, since every event touches them.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView. Without it a destroyed view would keep
        // receiving events, and the next register would throw because the subscriber is already
        // registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the data with every item of the type, finished or not, and shows or hides the empty
     * tips according to the new count.
     */
    private void reload() {
        adapter.setData(DownloadListAdapter.listByDown(type, null));
        emptyTips.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * MAIN_ORDERED, so an add posted before the caller queues the download is handled after it
     * and the row shows the queued state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void Event(EventMessage event) {
        switch (event.getType()) {
            case E_AUDIO_ADD:
            case E_AUDIO_FINISH:
            case E_AUDIO_ERROR:
            case E_AUDIO_DELETE:
                // Each event group reloads only the page whose type it concerns.
                if (type == 1) {
                    reload();
                }
                break;
            case E_VIDEO_ADD:
            case E_VIDEO_FINISH:
            case E_VIDEO_ERROR:
            case E_VIDEO_DELETE:
                if (type != 1) {
                    reload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position indexes the adapter data directly, so playback starts at the tapped
        // row.
        if (type == 1) {
            // 100001 identifies the downloaded-audio play list
            PlayList.getInstance().setMedias(adapter.getData(), 100001L);
            PlayList.getInstance().setIndex(position);
            // Plays the play list's current item, which setIndex has just moved to the tapped row.
            AudioPlayer.getInstance(App.getInstance()).play(PlayList.getInstance().getCurrent());
        } else {
            // 200001 identifies the downloaded-video play queue
            PlayQueue.getInstance().setMedias(adapter.getData(), 200001L);
            PlayQueue.getInstance().setIndex(position);
            Intent intent = new Intent(getActivity(), YKVideoPlayerActivity.class);
            // The player receives the tapped item's strUrl as its vId extra, while the queue holds
            // the whole list at the same index.
            intent.putExtra("vId", adapter.getItem(position).strUrl);
            startActivity(intent);
        }
    }
}
