/*
 * Shows hot search keywords as numbered grid cells, recycling cells through a view holder and
 * painting only the number prefix light gray.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.utils.BaseListAdapter;

import com.qinqinxiong.apps.qqxopera.R;

public class SearchKeyAdapter extends BaseListAdapter<String> {

    public SearchKeyAdapter(Activity context)
    {
        super(context);
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final String key = getItem(position);

        KeyViewHolder holder;
        View row = convertView;

        if (null == row) {
            // activity is inherited from BaseListAdapter and supplies the inflater.
            row = activity
                    .getLayoutInflater()
                    .inflate(R.layout.list_item_searchkey, parent, false);
            holder = new KeyViewHolder();

            holder.keyView = row.findViewById(R.id.tv_search_key);
            holder.rowView = row;

            row.setTag(holder);
        } else {
            holder = (KeyViewHolder) row.getTag();
        }

        bindView(position, holder, key);

        return row;
    }

    private void bindView(int position, KeyViewHolder holder, String str_key)
    {
        holder.rowView.setBackgroundColor(Color.TRANSPARENT);

        // For position 0 and key "abc" the text is "1. abc" and str_index is "1.", so the gray
        // span covers characters 0 to 2, leaving the space and the key in the view's normal color.
        SpannableString str_ss_key = new SpannableString((position + 1) +  ". " + str_key);
        String str_index = (position + 1) + ".";
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either end
        // of the prefix.
        str_ss_key.setSpan(new ForegroundColorSpan(App.getInstance().getResources().getColor(R.color.lightGray)), 0, str_index.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.keyView.setText(str_ss_key);
    }

    private static class KeyViewHolder {
        TextView keyView;
        View rowView;
    }
}
