/*
 * Shows a grid of collections fetched once from the server and opens a detail screen for the
 * tapped one. newInstance stores the type in the arguments, and onCreate reads it back and builds
 * the adapter. onCreateView inflates the grid and wires it through bindViews, and the first
 * onResume calls loadCollections. Whichever request listener fires, its JSON goes to
 * handleCollectionsResponse, which parses the "list" array and gives the models to the adapter.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.URL_TYPE;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.modal.CollectionModel;
import apps.qinqinxiong.com.qqxopera.modal.ModelJsonParser;
import apps.qinqinxiong.com.qqxopera.network.QqxHttpRequest;
import apps.qinqinxiong.com.qqxopera.utils.ErrorListener;
import apps.qinqinxiong.com.qqxopera.utils.ResponseListener;
import apps.qinqinxiong.com.qqxopera.utils.SuccessListener;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected boolean viewReady = false;
    private GridView gridView;
    protected CollectionListAdapter adapter;
    /**
     * While true, loadCollections returns without sending another request.
     */
    private Boolean loading = false;
    /**
     * Belongs to the fragment instance, not the view, so a view re-created for the same fragment
     * does not start a second fetch.
     */
    private boolean dataRequested = false;

    private int type;

    /**
     * type is also kept in the arguments Bundle, so a fragment the framework re-creates with its
     * no-argument constructor gets it back in onCreate.
     */
    public static CollectionListFragment newInstance(int n_type) {
        CollectionListFragment fragment = new CollectionListFragment();
        fragment.type = n_type;
        Bundle args = new Bundle();
        args.putInt("type", n_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a fragment made through newInstance, because the arguments Bundle is read without
        // a null check.
        type = getArguments().getInt("type");

        // The adapter exists before any view, so bindViews can attach it and a response can fill
        // it.
        adapter = new CollectionListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vcollect_list, container, false);

        bindViews(v);

        return v;
    }

    private void bindViews(View v) {
        gridView = v.findViewById(R.id.vc_list);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unhandled, so it adds no behaviour of its
                // own.
                return false;
            }
        });
        gridView.setAdapter(adapter);

        viewReady = true;
    }

    private void loadCollections() {
        if (loading) return;
        loading = true;

        // A type of 2 selects E_V_CATE, and any other value, such as 0 or 1, selects E_O_CATE.
        // Both trailing arguments are 0.
        String str_url = UrlBuilder.buildUrl(2 == type ? URL_TYPE.E_V_CATE : URL_TYPE.E_O_CATE, 0, 0);
        QqxHttpRequest request = new QqxHttpRequest();
        // The success and the response listener both pass their JSON to the same handler, so
        // either one alone fills the grid. A failure only shows a short toast.
        request.request(str_url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                handleCollectionsResponse(response);
            }
        }, true, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleCollectionsResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(App.getInstance(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void handleCollectionsResponse(JSONObject response) {
        try {
            // A missing or non-array "list" throws JSONException, which is caught below, and the
            // adapter keeps its current data.
            JSONArray list_collects = response.getJSONArray("list");

            List<CollectionModel> list_data = new ArrayList<>();
            for (int n_index = 0; n_index < list_collects.length(); ++n_index) {
                JSONObject object = list_collects.getJSONObject(n_index);
                if (null != object) {
                    list_data.add(ModelJsonParser.parseCollection(object));
                }
            }

            // The adapter gets the list only after every entry has parsed, so an exception partway
            // through leaves it untouched rather than half-filled.
            adapter.setData(list_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Positions outside 0 to getCount()-1 are dropped before getItem is called.
        if (index < 0 || index >= adapter.getCount()) return;

        CollectionModel collect = adapter.getItem(index);
        System.out.println(collect.strName + " is clicked!!!");

        Intent intent = new Intent(getContext(), VideoDetailActivity.class);
        // The whole model travels in the Intent under the key "collect" for VideoDetailActivity.
        intent.putExtra("collect", collect);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Collections are fetched only on the first resume.
        if (!dataRequested) {
            dataRequested = true;
            loadCollections();
        }
    }
}
