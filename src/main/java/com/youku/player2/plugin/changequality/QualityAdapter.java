/*
 * Adapts a list of QualityItem entries to RecyclerView rows, each showing the item's text in its
 * title view. The adapter itself is the click listener of every row. onBindViewHolder stores the
 * row's position as the view's tag, and onClick reads that tag back and hands the position to the
 * registered item-click listener.
 */
package com.youku.player2.plugin.changequality;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.oneplayer.core.R;
import com.youku.player2.data.QualityItem;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.MyViewHolder> implements View.OnClickListener {
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<QualityItem> mList = null;
    private Context mContext = null;
    private LayoutInflater inflater;

    public QualityAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list as is and does not notify observers, so the caller must call
     * notifyDataSetChanged afterwards, as QualityListView.setQualities does.
     */
    public void setData(List<QualityItem> list) {
        mList = list;
    }

    public QualityItem getItem(int position) {
        if (mList != null)
            return mList.get(position);
        return null;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(inflater.inflate(R.layout.full_func_language_quality_item, parent, false));
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer set in onBindViewHolder; a click with no listener registered
            // is ignored.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (mList != null) {
            QualityItem item = mList.get(position);
            holder.item_txt.setText(item.getText());
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // With no list set, the count is 0, so no row is ever bound or clicked.
        return mList != null ? mList.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_txt = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_txt = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
