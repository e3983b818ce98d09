/*
 * Lists downloaded videos from DownloadListAdapter.listByDown(2, true) in a VideoListAdapter on a
 * screen with no title bar. Tapping an item loads the whole list into the PlayQueue singleton,
 * sets its index to the tapped position and opens YKVideoPlayerActivity with that item's strUrl.
 * From the end of onCreate until onDestroy the activity is registered on the default EventBus, and
 * video-finish or video-delete events re-query the list and replace both tasks and the adapter's
 * data. The click handler reads tasks, so queue contents, index and launched item all come from
 * the same list.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.mine.DownloadListAdapter;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoListAdapter;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownVideoActivity extends Activity implements AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private TextView titleView;

    private ListView listView;

    private VideoListAdapter adapter;

    private List<MediaModal> tasks;

    /**
     * Delivered on the main thread, so the adapter can be updated directly; audio and other events
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        if (event.getType() == EventType.E_VIDEO_FINISH ||
                event.getType() == EventType.E_VIDEO_DELETE) {
            // Re-queries the full list rather than editing the current one, then resets the
            // adapter's data.
            tasks = DownloadListAdapter.listByDown(2, true);
            adapter.setData(tasks);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_down_video);
        View view = findViewById(R.id.down_video_detail_header);
        backButton = view.findViewById(R.id.btn_sec_back);
        titleView = view.findViewById(R.id.tv_title_sec);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownVideoActivity.this.finish();
            }
        });

        titleView.setText("下载的视频");

        adapter = new VideoListAdapter(this);
        listView = findViewById(R.id.down_video_detail_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Returning false reports long presses as not handled.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        tasks = DownloadListAdapter.listByDown(2, true);
        // A null or empty result is not passed to setData.
        if (tasks != null && tasks.size() > 0) {
            adapter.setData(tasks);
        }

        // Registered only after adapter is created, since Event uses adapter as soon as a matching
        // event arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding and calling a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside tasks: with 3 items only positions 0 to 2 go on.
        if (position < 0 || position >= tasks.size())
            return;
        // The same list serves the queue and the tapped item, so the queue index and the list
        // position match.
        // 200001 identifies the downloaded-video play queue
        PlayQueue.getInstance().setMedias(tasks, 200001L);
        PlayQueue.getInstance().setIndex(position);

        // Read from tasks, the same list the queue now holds, so record is the queue's current
        // item.
        MediaModal record = tasks.get(position);

        Intent intent = new Intent(DownVideoActivity.this, YKVideoPlayerActivity.class);
        // Only strUrl is passed, under the key vId; the list and index stay in the PlayQueue
        // singleton.
        intent.putExtra("vId", record.strUrl);
        startActivity(intent);
    }
}
