/*
 * Shows a grid of collection items fetched from the audio category endpoint and opens
 * AudioDetailActivity for a tapped item. onCreate builds the adapter, and onCreateView wires the
 * grid to it. The first onStart sends one request, and both its cached and live responses pass
 * through handleResponse into the adapter.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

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

import api.ApiUrls;
import api.RequestType;

import com.qinqinxiong.apps.qqxopera.R;

import http.HttpRequest;

import model.CollectItem;
import model.TaskConverter;

import java.util.ArrayList;
import java.util.List;

import adapter.CollectAdapter;

import listener.CachedResponseListener;
import listener.ErrorListener;
import listener.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACollectListFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	protected CollectAdapter adapter;
    private GridView gridView;
    /**
     * Set before the request is sent, so repeat calls to loadData do nothing even if that request
     * later fails.
     */
    private Boolean loaded = false;
    /**
     * Keeps later onStart calls, such as on returning from the detail screen, from loading again.
     */
    private boolean started = false;
	public ACollectListFragment() {
		super();
	}
	
	public static ACollectListFragment newInstance(){
		return new ACollectListFragment();
	}
	
    private void loadData()
    {
        if (loaded) return;
        loaded = true;
        String url = ApiUrls.buildUrl(RequestType.E_A_CATE, 0L, 0);
        new HttpRequest().request(url,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ACollectListFragment.this.handleResponse(response);
                    }
                }, true,
                new CachedResponseListener<JSONObject>() {
                    @Override
                    public void onCachedResponse(JSONObject response) {
                        // Cached data goes through the same parser, so the grid may be filled
                        // twice: once from the cache and once from the live response.
                        handleResponse(response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError() {
                        // The fragment may be detached by the time the error arrives, and without
                        // a context no toast can be shown.
                        if (getContext() != null) {
                            Toast.makeText(getContext(),"获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, false
        );
    }

    /**
     * Turns the "list" array into CollectItem objects and replaces the adapter's data. A missing
     * or malformed field throws JSONException, which is printed and leaves the grid unchanged.
     */
    private void handleResponse(JSONObject response) {
        try {
            JSONArray list_collects = response.getJSONArray("list");
            List<CollectItem> list_data  = new ArrayList<>();
            for (int index = 0; index < list_collects.length(); index++) {
                JSONObject object = list_collects.getJSONObject(index);
                if (null != object) {
                    list_data.add(TaskConverter.parseCollect(object));
                }
            }
            adapter.setData(list_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    private void initGridView(View view){
    	gridView = view.findViewById(R.id.ac_list);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
			
		});
		gridView.setAdapter(adapter);
    }
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than in onCreateView, so it exists before initGridView attaches it and
		// before any response fills it.
		adapter = new CollectAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_acollect_list, container, false);
		initGridView(view);
		return view;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		if (position < 0 || position >= adapter.getCount()) return;
		CollectItem collectItem = adapter.getItem(position);
		System.out.println(collectItem.name + " is clicked!!!");
    	Intent intent = new Intent(getContext(),AudioDetailActivity.class);
    	// The whole CollectItem travels as the "collect" extra, so it must be Serializable or
    	// Parcelable for putExtra to accept it.
    	intent.putExtra("collect", collectItem);
    	startActivity(intent);
	}

	@Override
	public void onStart(){
		super.onStart();
		if (!started) {
			started = true;
			loadData();
		}
	}
}
