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

/**
 * Rows for collections, each showing a cover, a name and an item count.
 */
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
        CollectionModel collect;
        ViewHolder holder;

        collect = getItem(position);
        if (convertView == null) {
            // The activity comes from BaseListAdapter.
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.list_item_vcollect, parent, false);
            holder = new ViewHolder();
            holder.a = (ImageView) convertView.findViewById(R.id.ivc_cover);
            holder.b = (TextView) convertView.findViewById(R.id.vc_name);
            holder.c = (TextView) convertView.findViewById(R.id.collect_cnt);
            // The row root is kept so each bind can reset its background.
            holder.d = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindCollection(position, holder, collect);
        return convertView;
    }

    private void bindCollection(int position, ViewHolder holder, CollectionModel collect) {
        String strPic;

        // Rows are recycled, so the background is reset on every bind.
        holder.d.setBackgroundColor(Color.TRANSPARENT);
        strPic = collect.strPic;
        ImageLoader.getInstance().displayImage(strPic, holder.a,
                App.getAudioCoverOptions());
        holder.b.setText(collect.strName);
        // An nType of 1 gets the first count suffix. Every other value, including 0, gets the
        // video suffix.
        if (collect.nType == 1) {
            holder.c.setText(collect.nCnt + "首戏曲");
        } else {
            holder.c.setText(collect.nCnt + "个视频");
        }
    }

    private static class ViewHolder {
        ImageView a;
        TextView b;
        TextView c;
        View d;
    }
}
