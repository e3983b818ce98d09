/*
 * Shows a grid of collections and opens the tapped one in AudioDetailActivity. The list is
 * requested only from the first onResume. Both the success and the response callback pass the JSON
 * to parseCollections, which replaces the adapter's whole list. The tapped CollectionModel travels
 * to the detail screen as the "collect" extra.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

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
import apps.qinqinxiong.com.qqxopera.ui.video.CollectionListAdapter;
import apps.qinqinxiong.com.qqxopera.utils.ErrorListener;
import apps.qinqinxiong.com.qqxopera.utils.ResponseListener;
import apps.qinqinxiong.com.qqxopera.utils.SuccessListener;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private GridView gridView;
    protected CollectionListAdapter listAdapter;
    protected boolean viewReady = false;
    /**
     * Set true before the first request; nothing here sets it back, so requestCollections sends at
     * most one request per fragment instance.
     */
    private Boolean requesting = false;
    private boolean dataRequested = false;

    public static CollectListFragment newInstance()
    {
        return new CollectListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate so it outlives view rebuilds and keeps the loaded
        // data.
        listAdapter = new CollectionListAdapter(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_acollect_list, container, false);
        initViews(v);

        return v;
    }

    private void initViews(View v)
    {
        gridView = v.findViewById(R.id.ac_list);
        gridView.setOnItemClickListener(this);
        // Returning false leaves long presses unconsumed; they have no action here.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return false;
            }
        });
        gridView.setAdapter(listAdapter);
        viewReady = true;
    }
    private void requestCollections()
    {
        if(requesting)
        {
            return;
        }
        requesting = true;

        // The E_A_CATE URL is built with 0 for both the id and the page argument.
        String url = UrlBuilder.buildUrl(URL_TYPE.E_A_CATE, 0L, 0);
        QqxHttpRequest request = new QqxHttpRequest();
        // Each callback replaces the whole list through setData, so if both arrive the later one
        // simply overwrites the earlier one.
        request.request(url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                parseCollections(response);
            }
        }, true, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseCollections(response);
            }
        }, new ErrorListener() {
            // The error path only shows a toast. With requesting still true, the request is not
            // retried by this fragment.
            @Override
            public void onError() {
                Toast.makeText(App.getInstance(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void parseCollections(JSONObject response)
    {
        try
        {
            // A response without "list" throws JSONException, which is caught below, and the
            // adapter keeps its current data.
            JSONArray list_collects = response.getJSONArray("list");

            List<CollectionModel> list_data  = new ArrayList<CollectionModel>();
            for(int index = 0; index < list_collects.length(); index++)
            {
                JSONObject object = list_collects.getJSONObject(index);
                // Null entries are skipped, so the adapter's positions match only the collections
                // that were parsed.
                if(object != null)
                {
                    list_data.add(ModelJsonParser.parseCollection(object));
                }
            }

            listAdapter.setData(list_data);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        // Ignores positions outside the adapter's data.
        if(index < 0 || index >= listAdapter.getCount())
        {
            return;
        }

        final CollectionModel collect = listAdapter.getItem(index);
        System.out.println(collect.strName + " is clicked!!!");

        Intent intent = new Intent(this.getContext(), AudioDetailActivity.class);
        // CollectionModel is passed as an Intent extra, so it must be a Serializable or Parcelable
        // type that one of putExtra's overloads accepts.
        intent.putExtra("collect", collect);
        this.startActivity(intent);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // dataRequested limits the fetch to the first call of onResume for this fragment instance. Later
        // calls do not reload.
        if(!dataRequested)
        {
            dataRequested = true;
            requestCollections();
        }
    }
}
