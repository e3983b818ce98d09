/*
 * Renders each audio search result as a numbered title with a download button, reusing row views
 * through a view holder. The title is highlighted when its nRid matches the current PlayList item,
 * and the button shows whether MediaManager already holds that rid. A download press is gated by
 * RewardVideoManager.checkReward; only when it returns true is the item added to MediaManager,
 * queued with AudioDownloadManager and reported.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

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

public class AudioListAdapter extends BaseListAdapter {

    /**
     * Kept to inflate rows and to pass to the reward check on download clicks.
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

        // Items are cast to MediaModal, so the data given to this adapter must hold only
        // MediaModal objects.
        final MediaModal audio = (MediaModal) getItem(position);

        AudioViewHolder holder;
        View row = convertView;

        // A new row is inflated only when no recycled view is offered; otherwise its holder is
        // read back from the tag set below.
        if (null == row) {
            holder = new AudioViewHolder();
            row = activity
                    .getLayoutInflater()
                    .inflate(R.layout.list_item_audio, parent, false);

            holder.titleView = row.findViewById(R.id.audio_name);
            holder.downloadButton = row.findViewById(R.id.audio_down);
            holder.rowView = row;

            row.setTag(holder);
        } else {
            holder = (AudioViewHolder) row.getTag();
        }

        bindView(position, holder, audio);

        return row;
    }

    private void bindView(final int position, AudioViewHolder holder, final MediaModal audio)
    {
        // Rows are recycled, so every visual property is set again on each bind instead of relying
        // on the inflated defaults.
        holder.rowView.setBackgroundColor(Color.TRANSPARENT);

        // Positions are zero-based, so the item at position 2 named "A" shows as "3. A".
        String label = (position + 1) + ". " + audio.strName;
        // 区分高亮标题
        holder.titleView.setText(label);
        MediaModal cur_media = PlayList.getInstance().getCurrent();
        // Matched by nRid, not by object identity, so an equal item that came from another list is
        // still highlighted.
        if (null != cur_media && cur_media.nRid == audio.nRid) {
            holder.titleView.setTextColor(App.getInstance().getResources().getColor(R.color.seg_high_color));
        } else {
            holder.titleView.setTextColor(App.getInstance().getResources().getColor(R.color.video_item_title));
        }

        if (MediaManager.getInstance().existsByRid(audio.nRid)) {
            holder.downloadButton.setImageResource(R.mipmap.download_suc);
            // A disabled button receives no clicks, so a listener left on a recycled row does not
            // fire here.
            holder.downloadButton.setEnabled(false);
        } else {
            holder.downloadButton.setImageResource(R.mipmap.download);
            holder.downloadButton.setEnabled(true);

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RewardVideoManager.getInstance().checkReward(activity)) {
                        // The clicked view is updated directly so the row shows the done icon
                        // without waiting for a rebind.
                        ImageButton btn = (ImageButton)v;
                        btn.setImageResource(R.mipmap.download_suc);
                        btn.setEnabled(false);

                        // Registered with MediaManager before being enqueued, so existsByRid is
                        // true for this rid on the next bind.
                        MediaManager.getInstance().addToDownload(audio);
                        AudioDownloadManager.getInstance().enqueue(audio);

                        ReportHelper.recordDownload(audio.nRid);
                        Toast.makeText(App.getInstance(), "成功加入下载列表", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private static class AudioViewHolder {
        TextView titleView;
        ImageButton downloadButton;
        View rowView;
    }
}
