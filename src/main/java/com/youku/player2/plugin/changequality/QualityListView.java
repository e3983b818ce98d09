/*
 * Lazily inflated panel that lists the available qualities in a vertical RecyclerView with
 * dividers. onInflate builds the adapter and sets this view as its item-click listener, so a
 * tapped row's position is turned back into its QualityItem and passed to the
 * QualityListListener's onQualitySelected. Touching the panel elsewhere dismisses it through
 * QualityListTouchListener. Both paths call the listener without a null check, so it must be set
 * before the user can interact.
 */
package com.youku.player2.plugin.changequality;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.data.QualityItem;

import java.util.List;

public class QualityListView extends LazyInflatedView implements QualityAdapter.OnRecyclerViewItemClickListener {

    private RecyclerView recyclerView;
    public QualityAdapter adapter;
    QualityListListener listener;

    public QualityListView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        super(context, layerManager, layerId, R.layout.player2_change_quality_view);
    }

    @Override
    protected void onInflate(View inflatedView) {
        recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recyclerview);

        inflatedView.setOnTouchListener(new QualityListTouchListener(this));
        adapter = new QualityAdapter(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    public void setListener(QualityListListener l) {
        listener = l;
    }

    @Override
    public void onItemClick(View view, int position) {
        QualityItem item = adapter.getItem(position);
        listener.onQualitySelected(item);
    }

    @Override
    public void show() {
        isShow();
        super.show();
    }

    @Override
    public void hide() {
        if (isInflated) {
            mInflatedView.getVisibility();
            super.hide();
        }
    }

    /**
     * The adapter is created in onInflate, so this can only be called once the layout has been
     * inflated.
     */
    public void setQualities(List<QualityItem> qualities) {
        adapter.setData(qualities);
        adapter.notifyDataSetChanged();
    }
}
