package apps.qinqinxiong.com.qqxopera.ui.mine2;

import media.TaskConverter;
import media.TaskEvent;
import media.TaskRepository;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.modal.DownConstants;
import apps.qinqinxiong.com.qqxopera.modal.TaskModel;

import com.qinqinxiong.apps.qqxopera.R;

import audio.DownloadManager;

import downloads.DownAudioAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists finished audio downloads and plays them as one list, starting at the tapped row.
 */
public class DownAudioActivity extends Activity implements AdapterView.OnItemClickListener {
    private ImageButton backButton;
    private TextView titleView;

    private ListView listView;

    private DownAudioAdapter adapter;

    private List<TaskModel> tasks;

    /**
     * Runs on the main thread so the adapter can be touched directly. Only finish and delete
     * events change the downloaded set, so other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TaskEvent event) {
        // 1 is the audio task type
        if (event.getMediaType() != 1) return;
        if (event.getEventType() == DownConstants.E_DOWN_FINISH ||
                event.getEventType() == DownConstants.E_DOWN_DELETE) {
            // The list is reloaded from the repository, not patched, so tasks always mirrors what
            // is stored.
            tasks = TaskRepository.getInstance().getDownloadedTasks(1);
            adapter.setData(tasks);
            // Invalidated makes the ListView drop its rows and rebuild them from the new data.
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

        adapter = new DownAudioAdapter(this);
        listView = findViewById(R.id.down_audio_detail_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so releasing can still end in
                // a normal item click.
                return false;
            }
        });

        tasks = TaskRepository.getInstance().getDownloadedTasks(1);
        // On a null or empty result the adapter is left without data.
        if (tasks != null && tasks.size() > 0) {
            adapter.setData(tasks);
        }

        EventBus.c().o(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.c().q(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 100001 identifies the downloaded-audio play list
        DownloadManager.getInstance(App.getInstance()).playList(TaskConverter.toRecords(tasks), 100001L, position);
        // Rows are redrawn once playback of the list has started.
        this.adapter.notifyDataSetChanged();
    }
}
