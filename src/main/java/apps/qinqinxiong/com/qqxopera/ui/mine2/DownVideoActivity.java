package apps.qinqinxiong.com.qqxopera.ui.mine2;

import media.PlayQueue;
import media.TaskConverter;
import media.TaskEvent;
import media.TaskRepository;
import media.VideoRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.modal.DownConstants;
import apps.qinqinxiong.com.qqxopera.modal.TaskModel;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;

import downloads.DownVideoAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists finished video downloads. Tapping one queues the whole list and opens the player at that
 * entry.
 */
public class DownVideoActivity extends Activity implements AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private TextView titleView;

    private ListView listView;

    private DownVideoAdapter adapter;

    private List<TaskModel> tasks;

    /**
     * Same refresh rule as the audio list, but for video tasks only. Finish and delete events
     * reload the list from the repository.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TaskEvent event) {
        // 2 is the video task type
        if (event.getMediaType() != 2) return;
        if (event.getEventType() == DownConstants.E_DOWN_FINISH ||
                event.getEventType() == DownConstants.E_DOWN_DELETE) {
            // Replacing tasks here also changes what later taps index into.
            tasks = TaskRepository.getInstance().getDownloadedTasks(2);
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

        adapter = new DownVideoAdapter(this);
        listView = findViewById(R.id.down_video_detail_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        tasks = TaskRepository.getInstance().getDownloadedTasks(2);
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
        // Drops taps whose position falls outside the current list, which a reload can shrink.
        if (position < 0 || position >= tasks.size())
            return;
        // Records are converted once and used both for the queue and for the tapped item, so the
        // queue index and the list position match.
        List<VideoRecord> records = TaskConverter.toRecords(tasks);
        // 200001 identifies the downloaded-video play queue
        PlayQueue.getInstance().setQueue(records, 200001L);
        PlayQueue.getInstance().setCurrentIndex(position);

        VideoRecord record = records.get(position);

        Intent intent = new Intent(DownVideoActivity.this, YKVideoPlayerActivity.class);
        // The player receives only the video id under the key "vId". The queue set above is held
        // by PlayQueue.
        intent.putExtra("vId", record.videoId);
        startActivity(intent);
    }
}
