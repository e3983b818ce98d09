/*
 * Shows collections as rows, each with a cover, a name and a count whose unit depends on the
 * collection type. getView inflates a row only when no recycled view is passed in, and caches the
 * row's child views in a ViewHolder on its tag. bindCollection then fills those views from the
 * item at that position.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.modal.CollectionModel;
import apps.qinqinxiong.com.qqxopera.utils.BaseListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qinqinxiong.apps.qqxopera.R;

public class CollectionListAdapter extends BaseListAdapter<CollectionModel> {
    public CollectionListAdapter(Activity context) {
        super(context);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The generic base adapter returns a CollectionModel, so no cast is needed.
        CollectionModel collect = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.list_item_vcollect, parent, false);
            holder = new ViewHolder();
            holder.coverView = convertView.findViewById(R.id.ivc_cover);
            holder.nameView = convertView.findViewById(R.id.vc_name);
            holder.countView = convertView.findViewById(R.id.collect_cnt);
            holder.rowView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindCollection(position, holder, collect);
        return convertView;
    }

    private void bindCollection(int position, ViewHolder holder, CollectionModel collect) {
        // The background is reset on every bind because rows are recycled between positions.
        holder.rowView.setBackgroundColor(Color.TRANSPARENT);
        // Collection covers load with the audio cover options, unlike the search adapter, which
        // uses the video cover options.
        ImageLoader.getInstance().displayImage(collect.strPic, holder.coverView,
                App.getAudioCoverOptions());
        holder.nameView.setText(collect.strName);
        // An nType of 1 gets the opera-piece count suffix. Every other value, including 0, gets the
        // video suffix.
        if (collect.nType == 1) {
            holder.countView.setText(collect.nCnt + "首戏曲");
        } else {
            holder.countView.setText(collect.nCnt + "个视频");
        }
    }

    /**
     * Holds the row's child views so that recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
        View rowView;
    }
}
