/*
 * Shows a grid of collection items for one source type, fetched once when the fragment first
 * starts. The type chooses which category list is requested. Both the cached and the network JSON
 * are parsed into a list and handed to the adapter. Tapping an item opens the video detail screen
 * with that item. The type must be in the arguments Bundle before onCreate, which newInstance
 * arranges.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import android.support.v4.app.Fragment;

import net.ApiUrls;
import net.RequestType;

import com.qinqinxiong.apps.qqxopera.R;

import data.CollectItem;
import data.TaskConverter;

import java.util.ArrayList;
import java.util.List;

import http.HttpRequest;

import videoadapter.CollectAdapter;

import common.CacheListener;
import common.ErrorListener;
import common.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCollectListFragment extends Fragment implements AdapterView.OnItemClickListener {


    protected CollectAdapter adapter;
    private GridView gridView;

    private Boolean loading = false;

    private int sourceType;

    private boolean started = false;

    public VCollectListFragment() {
        super();
    }

    /**
     * Stores the type both in the field and in the arguments Bundle; onCreate rereads it from the
     * Bundle, which the framework keeps when it recreates the fragment.
     */
    public static VCollectListFragment newInstance(int type) {
        VCollectListFragment fragment = new VCollectListFragment();
        fragment.sourceType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceType = getArguments().getInt("type");

        // The adapter is built here, before onCreateView binds it to the grid, so the grid finds
        // it ready and later parsed data has somewhere to land.
        adapter = new CollectAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_vcollect_list, container, false);

        initViews(root);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews(View root) {

        gridView = root.findViewById(R.id.vc_list);

        gridView.setOnItemClickListener(this);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so no long-click action
                // happens here.
                return false;
            }
        });

        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter's range are ignored rather than passed to getItem.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }

        CollectItem cItem = adapter.getItem(position);

        System.out.println(cItem.name + " is clicked!!!");

        Intent intent = new Intent(getContext(), VideoDetailActivity.class);
        // The item goes to the detail screen under the key "collect", so CollectItem has to be a
        // type an Intent extra can carry.
        intent.putExtra("collect", cItem);
        startActivity(intent);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The started flag makes the load run on the first onStart only; later returns to the
        // foreground keep the grid's current data.
        if (!started) {
            started = true;
            loadCategories();
        }
    }

    private void loadCategories() {
        if (loading) return;

        loading = true;

        // A type of 1 requests E_V_CATE and any other type requests E_O_CATE.
        final String url = ApiUrls.listUrl(sourceType == 1 ? RequestType.E_V_CATE : RequestType.E_O_CATE, 0L, 0);

        HttpRequest request = new HttpRequest();

        // The cache listener and the response listener both feed parseCategories, so whichever
        // copy arrives is parsed the same way and each call replaces the adapter's data.
        request.get(url,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseCategories(response);
                    }
                }, true,

                new CacheListener<JSONObject>() {
                    @Override
                    public void onCache(JSONObject response) {
                        parseCategories(response);
                    }
                },

                new ErrorListener() {

                    @Override
                    public void onError() {
                        // The callback may run after the fragment is detached, when getContext
                        // returns null, so the toast is shown only while a context exists.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, false);
    }

    /**
     * Converts each object in the response's "list" array with TaskConverter and replaces the
     * adapter's data; for example, a list of three objects yields three grid cells. If the key is
     * missing or an entry is not an object, the JSONException skips setData and the grid keeps
     * what it had.
     */
    private void parseCategories(JSONObject response) {
        List<CollectItem> collectItemList = new ArrayList<>();

        try {
            JSONArray list = response.getJSONArray("list");
            for (int i=0; i<list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                if (object != null) {
                    collectItemList.add(TaskConverter.parseCollect(object));
                }
            }

            adapter.setData(collectItemList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
