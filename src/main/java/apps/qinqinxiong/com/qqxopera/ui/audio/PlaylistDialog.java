/*
 * Shows the shared PlayList in a dialog, colouring the current track and starting playback when a
 * row is tapped. The adapter reads PlayList on every call rather than holding a copy, so
 * notifyDataSetChanged always reflects the live list. Each row also has a download button gated by
 * a reward check. The dialog is registered on EventBus only between onStart and onStop, and
 * play-start or delete events redraw the rows.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ad.tt.RewardVideoManager;
import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;

import com.qinqinxiong.apps.qqxopera.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListView listView;
    private PlaylistAdapter adapter;
    /**
     * Cast to Activity for the reward check, so the dialog must be built with an Activity context
     * before the download button is used.
     */
    private Context context;

    public PlaylistDialog(Context context) {
        super(context, R.style.QQXDialogAnimation);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.playlist_dialog);

        listView = findViewById(R.id.list_playlist);
        adapter = new PlaylistAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Returning false leaves long clicks unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });
        listView.setDividerHeight(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop so a hidden dialog receives no events.
        EventBus.getDefault().register(this);
        // Redraws on show, since the playlist or current track may have changed while hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread so the adapter refresh touches views on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        switch (event.getType()) {
            case E_PLAY_START:
            case E_AUDIO_DELETE:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The row position is used directly as the playlist index, matching getItemId.
        PlayList.getInstance().setIndex(position);
        MediaModal cur_item = PlayList.getInstance().getCurrent();
        if (cur_item != null) {
            AudioPlayer.getInstance(App.getInstance()).play(cur_item);
        }
    }

    private class PlaylistAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return PlayList.getInstance().getMedias().size();
        }

        @Override
        public Object getItem(int position) {
            return PlayList.getInstance().getMedias().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.list_item_audio,null);
            TextView titleView = view.findViewById(R.id.audio_name);
            ImageButton downButton = view.findViewById(R.id.audio_down);

            final MediaModal media = (MediaModal) getItem(position);
            MediaModal cur_media = PlayList.getInstance().getCurrent();
            // The current track is matched by nRid rather than by object identity.
            if (cur_media != null && cur_media.nRid == media.nRid) {
                titleView.setTextColor(App.getInstance().getResources().getColor(R.color.seg_high_color));
            } else {
                titleView.setTextColor(App.getInstance().getResources().getColor(R.color.video_item_title));
            }
            // Numbering is one-based, e.g. position 0 shows "1. " before the name.
            titleView.setText((position + 1) + ". " + media.strName);

            // Items already known to MediaManager show the completed icon with the button
            // disabled.
            if (MediaManager.getInstance().existsByRid(media.nRid)) {
                downButton.setImageResource(R.mipmap.download_suc);
                downButton.setEnabled(false);
            } else {
                downButton.setImageResource(R.mipmap.download);
                downButton.setEnabled(true);
                downButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a passing reward check, the click does nothing and the button
                        // stays enabled.
                        if (!RewardVideoManager.getInstance().checkReward((Activity) context)) {
                            return;
                        }
                        ImageButton btn = (ImageButton) v;
                        // Updates only this button now; later redraws recompute its state from
                        // existsByRid.
                        btn.setImageResource(R.mipmap.download_suc);
                        btn.setEnabled(false);
                        MediaManager.getInstance().addToDownload(media);
                        AudioDownloadManager.getInstance().enqueue(media);
                        Toast.makeText(App.getInstance(), "成功加入下载列表", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return view;
        }
    }
}
