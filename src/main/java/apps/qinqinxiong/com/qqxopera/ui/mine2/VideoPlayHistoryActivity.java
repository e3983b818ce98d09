/*
 * Shows watched videos from HistoryManager.getHistory() in a VideoListAdapter on a screen with no
 * title bar. Tapping one loads the whole history into the PlayQueue singleton, sets the index to
 * the tapped position and opens YKVideoPlayerActivity with the item's strUrl as vId. The records
 * list is read once in onCreate, and this class registers for no events, so the list is not
 * reloaded while the screen stays open.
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

import apps.qinqinxiong.com.qqxopera.modal.HistoryManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoListAdapter;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.List;

public class VideoPlayHistoryActivity extends Activity implements AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private TextView titleView;

    private ListView listView;

    private VideoListAdapter adapter;

    private List<MediaModal> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_play_history);

        View view = findViewById(R.id.video_history_header);
        backButton = view.findViewById(R.id.btn_sec_back);
        titleView = view.findViewById(R.id.tv_title_sec);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayHistoryActivity.this.finish();
            }
        });

        titleView.setText("观看历史");

        adapter = new VideoListAdapter(this);
        listView = findViewById(R.id.video_history_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Returning false reports long presses as not handled.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        records = HistoryManager.getInstance().getHistory();
        // A null or empty history is not passed to setData.
        if (records != null && records.size() > 0) {
            adapter.setData(records);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside records: with 5 entries only positions 0 to 4 go on.
        if (position < 0 || position >= records.size())
            return;
        // 300001 identifies the play-history queue
        PlayQueue.getInstance().setMedias(records, 300001L);
        // The index is set after setMedias so it refers to records, the list just loaded.
        PlayQueue.getInstance().setIndex(position);
        // Taken from records, the list the queue now holds, so record matches the queue's current
        // item.
        MediaModal record = records.get(position);
        Intent intent = new Intent(VideoPlayHistoryActivity.this, YKVideoPlayerActivity.class);
        // Only strUrl is passed, under the key vId; the queue carries the rest of the history.
        intent.putExtra("vId", record.strUrl);
        startActivity(intent);
    }
}
