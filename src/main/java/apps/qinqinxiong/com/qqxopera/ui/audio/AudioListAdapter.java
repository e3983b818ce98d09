/*
 * Shows one numbered row per MediaModal, with a download button for each. getView reuses recycled
 * rows through an AudioViewHolder kept in the row's tag, then calls bindRow to fill in every field
 * for the current item. bindRow highlights the row whose nRid matches PlayList's current media. It
 * shows the download button as done or active depending on MediaManager.existsByRid. Tapping an
 * active button first has to pass RewardVideoManager.checkReward; then the item is added to
 * MediaManager, queued in AudioDownloadManager and reported, in that order.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ad.tt.RewardVideoManager;
import apps.qinqinxiong.com.qqxopera.download.AudioDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.utils.BaseListAdapter;
import apps.qinqinxiong.com.qqxopera.utils.ReportHelper;

import com.qinqinxiong.apps.qqxopera.R;

public class AudioListAdapter extends BaseListAdapter<MediaModal>
{
    /**
     * Kept for two uses: its layout inflater builds rows, and it is passed to the reward check
     * when a download button is tapped.
     */
    private Activity activity;

    public AudioListAdapter(Activity context)
    {
        super(context);

        activity = context;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MediaModal audio = getItem(position);
        View row = convertView;
        AudioViewHolder holder;

        // A row is inflated only when there is no recycled view to reuse. The download-state area
        // is hidden here once; bindRow never touches it, so recycled rows keep it hidden.
        if(row == null)
        {
            row = this.activity.getLayoutInflater().inflate(R.layout.list_item_audio, parent, false);

            holder = new AudioListAdapter.AudioViewHolder();
            holder.title = row.findViewById(R.id.audio_name);
            holder.downButton = row.findViewById(R.id.audio_down);

            row.findViewById(R.id.ll_audio_down_state).setVisibility(View.GONE);

            holder.row = row;
            row.setTag(holder);
        }
        else
        {
            holder = (AudioViewHolder) row.getTag();
        }

        // Binding runs for both new and recycled rows. Any view state that bindRow sets in one
        // branch must also be set in the other, or a recycled row keeps the previous item's look.
        bindRow(position, holder, audio);

        return row;
    }

    private void bindRow(int position, AudioViewHolder holder, MediaModal audio)
    {
        // Background and text color are reset on every bind because recycled rows may still carry
        // another item's styling.
        holder.row.setBackgroundColor(Color.TRANSPARENT);

        // Numbering starts at 1: position 0 with name "A" shows "1. A".
        holder.title.setText(position+1 + ". " + audio.strName);
        MediaModal curMedia = PlayList.getInstance().getCurrent();
        if(curMedia != null && curMedia.nRid == audio.nRid)
        {
            holder.title.setTextColor(App.getInstance().getResources().getColor(R.color.seg_high_color));
        }
        else
        {
            holder.title.setTextColor(App.getInstance().getResources().getColor(R.color.video_item_title));
        }

        // The button state is re-read on each bind, so notifyDataSetChanged is enough to refresh
        // it after a download is added or removed.
        if(MediaManager.getInstance().existsByRid(audio.nRid))
        {
            holder.downButton.setImageResource(R.mipmap.download_suc);
            holder.downButton.setEnabled(false);
        }
        else
        {
            holder.downButton.setImageResource(R.mipmap.download);
            holder.downButton.setEnabled(true);
            holder.downButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // If the reward check fails, the click returns and the button is left active,
                    // so the user can tap again.
                    if(!RewardVideoManager.getInstance().checkReward(activity))
                    {
                        return;
                    }

                    // The tapped view is changed directly, so the row shows the done icon at once
                    // without a rebind.
                    ImageButton btn = (ImageButton)v;
                    btn.setImageResource(R.mipmap.download_suc);
                    btn.setEnabled(false);
                    MediaManager.getInstance().addToDownload(audio);

                    AudioDownloadManager.getInstance().enqueue(audio);
                    ReportHelper.recordDownload(audio.nRid);

                    Toast.makeText(App.getInstance(), "成功加入下载列表", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Holds the row's views so a recycled row can be rebound without calling findViewById again.
     */
    private static class AudioViewHolder
    {
        TextView title;
        ImageButton downButton;
        View row;
    }
}
