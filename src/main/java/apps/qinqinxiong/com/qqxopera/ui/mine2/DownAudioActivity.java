/*
 * Lists downloaded audio items from DownloadListAdapter.listByDown(1, true) in an AudioListAdapter
 * on a screen with no title bar. Tapping an item loads the whole list into the PlayList singleton,
 * points it at the tapped position and starts AudioPlayer on the current entry. While the activity
 * is registered on the default EventBus, from the end of onCreate until onDestroy, audio-finish
 * and audio-delete events re-query the list. The tasks field is the list the click handler indexes
 * into, and Event replaces it together with the adapter's data so the two stay in step.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.EventType;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioListAdapter;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.ui.mine.DownloadListAdapter;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownAudioActivity extends Activity implements AdapterView.OnItemClickListener {
    private ImageButton backButton;
    private TextView titleView;

    private ListView listView;

    private AudioListAdapter adapter;

    private List<MediaModal> tasks;

    /**
     * Delivered on the main thread, so the adapter can be changed here directly; every other event
     * type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        if (event.getType() == EventType.E_AUDIO_FINISH ||
                event.getType() == EventType.E_AUDIO_DELETE) {
            // Re-queries the full list instead of patching the old one, then hands the new list to
            // the adapter.
            tasks = DownloadListAdapter.listByDown(1, true);
            adapter.setData(tasks);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_down_audio);

        View view = findViewById(R.id.down_audio_detail_header);
        backButton = view.findViewById(R.id.btn_sec_back);
        titleView = view.findViewById(R.id.tv_title_sec);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownAudioActivity.this.finish();
            }
        });

        titleView.setText("下载的音频");

        adapter = new AudioListAdapter(this);
        listView = findViewById(R.id.down_audio_detail_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Returning false reports long presses as not handled.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        tasks = DownloadListAdapter.listByDown(1, true);
        // A null or empty result is not passed to setData, so the adapter keeps its initial state.
        if (tasks != null && tasks.size() > 0) {
            adapter.setData(tasks);
        }

        // Registered only after adapter exists, because Event dereferences adapter as soon as a
        // matching event arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from keeping and calling a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 100001 identifies the downloaded-audio play list
        PlayList.getInstance().setMedias(tasks, 100001L);
        // setIndex follows setMedias so the index refers to the list just set, e.g. position 2
        // selects tasks.get(2).
        PlayList.getInstance().setIndex(position);
        AudioPlayer.getInstance(App.getInstance()).play(PlayList.getInstance().getCurrent());
        // Redraws the rows after playback starts.
        this.adapter.notifyDataSetChanged();
    }
}
