/*
 * Keeps the items behind a list view and answers count, item and id from that list, while
 * subclasses build rows using the activity field. setData copies the given list, so later changes
 * to the caller's list don't show up; addData and getData work on the adapter's own list.
 */
package apps.qinqinxiong.com.qqxopera.utils;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, holding the activity its subclasses inflate rows with. setData
 * replaces the list and addData appends to it; both refresh the view.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Activity activity;
    private List<T> data = new ArrayList<T>();

    public BaseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<T> list) {
        data = new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }
}
