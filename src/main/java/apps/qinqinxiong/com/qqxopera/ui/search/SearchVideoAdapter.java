/*
 * Renders each search result as a row with a cover image, a numbered title, album and duration
 * text, and a download button. getView reuses recycled rows through a ViewHolder kept on the row's
 * tag and passes each row to bindVideo. bindVideo asks MediaManager whether the item is already
 * downloaded: if so, the button shows the finished icon; if not, it offers a download that is
 * gated by the reward check.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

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

public class SearchVideoAdapter extends BaseListAdapter {
	/**
	 * Kept as an Activity because row inflation and the reward check both need it.
	 */
	private Activity context;

	public SearchVideoAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter is used here without a type argument, so the item has to be cast.
		final MediaModal media = (MediaModal) getItem(position);
		final ViewHolder holder;

		// A null convertView means there is no recycled row, so a new one is inflated, its child
		// views are looked up once, and they are cached on the tag.
		if (convertView == null) {
			convertView = this.context.getLayoutInflater()
					.inflate(R.layout.list_item_video, parent, false);
			holder = new ViewHolder();
			holder.coverView = convertView.findViewById(R.id.iv_cover);
			holder.nameView = convertView.findViewById(R.id.v_name);
			holder.timeView = convertView.findViewById(R.id.video_time);
			holder.downloadButton = convertView.findViewById(R.id.v_down);
			holder.rowView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindVideo(position, holder, media);
		return convertView;
	}

	private void bindVideo(int position, final ViewHolder holder,
			final MediaModal media) {
		// Each field is reset on every bind because a recycled row still carries the previous
		// item's state.
		holder.rowView.setBackgroundColor(Color.TRANSPARENT);
		ImageLoader.getInstance().displayImage(media.strPic, holder.coverView,
				App.getVideoCoverOptions());
		// Numbering is one-based, so position 0 shows as "1. " followed by the name.
		holder.nameView.setText(position + 1 + ". " + media.strName);
		holder.timeView.setText("  " + media.strAlbum + " " + media.strTime + "  ");

		if (MediaManager.getInstance().existsByRid(media.nRid)) {
			holder.downloadButton.setImageResource(R.mipmap.download_suc);
			holder.downloadButton.setEnabled(false);
		} else {
			holder.downloadButton.setImageResource(R.mipmap.download);
			holder.downloadButton.setEnabled(true);
			// The listener is attached only on this branch. A row whose item is already downloaded
			// keeps whatever listener it had from recycling, but its button is disabled.
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens unless the reward check passes. Once it does, the button
					// switches to the finished icon and is disabled right away, and only then is
					// the download queued and recorded.
					if (!RewardVideoManager.getInstance().checkReward(context)) {
						return;
					}

					ImageButton btn = (ImageButton) v;
					btn.setImageResource(R.mipmap.download_suc);
					btn.setEnabled(false);
					MediaManager.getInstance().addToDownload(media);
					ReportHelper.recordDownload(media.nRid);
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
