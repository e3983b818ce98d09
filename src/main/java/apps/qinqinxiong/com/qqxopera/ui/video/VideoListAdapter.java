/*
 * Turns a list of media models into rows with a cover image, a numbered title, album and time
 * text, and a download button. getView reuses recycled rows through a ViewHolder kept in each
 * row's tag, then hands every row to bindView. MediaManager decides the button state. An item it
 * already has shows a disabled done icon. For any other item, a click first passes the reward
 * check, then queues the item for download and records it.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ad.tt.RewardVideoManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.utils.BaseListAdapter;
import apps.qinqinxiong.com.qqxopera.utils.ReportHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qinqinxiong.apps.qqxopera.R;

public class VideoListAdapter extends BaseListAdapter<MediaModal> {
    /**
     * Kept as an Activity rather than a plain Context because getLayoutInflater and the reward
     * check both need it.
     */
    private Activity activity;

    public VideoListAdapter(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public boolean isEnabled(int position) { return true; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MediaModal video = getItem(position);
        View row = convertView;
        ViewHolder holder;
        // A null convertView means there is no recycled row. One is inflated, its child views are
        // looked up once, and the holder is stored as the tag. Otherwise the tag already holds
        // that holder.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_item_video, parent, false);
            holder = new ViewHolder();
            holder.coverView = row.findViewById(R.id.iv_cover);
            holder.nameView = row.findViewById(R.id.v_name);
            holder.timeView = row.findViewById(R.id.video_time);
            holder.downloadButton = row.findViewById(R.id.v_down);
            holder.rowView = row;
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }

        bindView(position, holder, video);

        return row;
    }

    private void bindView(int position, ViewHolder holder, final MediaModal video) {
        // bindView sets the background, image, texts and button state on every call, so a recycled
        // row keeps nothing visible from its previous item.
        holder.rowView.setBackgroundColor(Color.TRANSPARENT);

        ImageLoader.getInstance().displayImage(video.strPic, holder.coverView, App.getVideoCoverOptions());

        // Numbering starts at 1, so position 0 shows "1. " before the name.
        holder.nameView.setText((position + 1) + ". " + video.strName);
        holder.timeView.setText("  " + video.strAlbum + " " + video.strTime + "  ");

        // In this branch a recycled button keeps its earlier click listener, but a disabled button
        // delivers no clicks.
        if (MediaManager.getInstance().existsByRid(video.nRid)) {
            holder.downloadButton.setImageResource(R.mipmap.download_suc);
            holder.downloadButton.setEnabled(false);
        }
        else {
            holder.downloadButton.setImageResource(R.mipmap.download);
            holder.downloadButton.setEnabled(true);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the reward check fails, the button and the download list stay as they
                    // are.
                    if (!RewardVideoManager.getInstance().checkReward(activity)) {
                        return;
                    }

                    ImageButton btn = (ImageButton)v;
                    // The button switches to the done state and is disabled before the item is
                    // queued, so a second tap cannot queue it again.
                    btn.setImageResource(R.mipmap.download_suc);
                    btn.setEnabled(false);

                    MediaManager.getInstance().addToDownload(video);

                    ReportHelper.recordDownload(video.nRid);
                }
            });
        }
    }

    private static class ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView timeView;
        ImageButton downloadButton;
        View rowView;
    }
}
