package com.youku.player2.plugin.changequality;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youku.oneplayer.core.R;

/**
 * Finds the title text view once per inflated row, so binding does not repeat the lookup.
 */
class QualityAdapter$MyViewHolder extends RecyclerView.ViewHolder {
    final QualityAdapter this$0;

    TextView item_txt = null;

    public QualityAdapter$MyViewHolder(QualityAdapter qualityAdapter, View itemView) {
        super(itemView);
        this.this$0 = qualityAdapter;
        item_txt = (TextView) itemView.findViewById(R.id.title);
    }
}
