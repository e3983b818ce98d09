/*
 * Shows the videos of one category, selected by cid, in a grid that loads further pages as the
 * user reaches its end. The first onResume calls loadVideos, and later calls come from the scroll
 * listener once scrolling stops with the last row visible. loadVideos checks the loading and
 * hasMore flags. handleVideosResponse updates page and hasMore from the response status, then
 * either replaces or extends the adapter's data. A tap fills the shared PlayQueue with the loaded
 * list and opens the player, and a video-delete event from the EventBus redraws the rows.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.URL_TYPE;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.ModelJsonParser;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.network.QqxHttpRequest;
import apps.qinqinxiong.com.qqxopera.ui.widgets.ScrollListenerWrapper;
import apps.qinqinxiong.com.qqxopera.utils.ErrorListener;
import apps.qinqinxiong.com.qqxopera.utils.ResponseListener;
import apps.qinqinxiong.com.qqxopera.utils.SuccessListener;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected boolean viewReady = false;
    private GridView gridView;
    public int cid;
    protected VideoListAdapter adapter;

    /**
     * True from the moment a request is sent until its response is handled or an error arrives. It
     * stops page requests from overlapping.
     */
    private Boolean loading = false;
    private Boolean initialFlag = false;
    /**
     * The last page number accepted from the server, 0 before any response. It is sent with the
     * next request.
     */
    private int page = 0;
    /**
     * Copied from the response's "hasmore". Once it is false, loadVideos sends nothing more.
     */
    private boolean hasMore = true;

    /**
     * Lets only the first onResume start loading. Every later page comes from scrolling.
     */
    private boolean resumed = false;

    /**
     * cid is also kept in the arguments Bundle, so a fragment re-created by the framework gets it
     * back in onCreate.
     */
    public static VideoListFragment newInstance(int n_cid) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.cid = n_cid;
        Bundle args = new Bundle();
        args.putInt("cid", n_cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a fragment made through newInstance, because the arguments Bundle is read without
        // a null check.
        cid = getArguments().getInt("cid");

        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down and re-created.
        EventBus.getDefault().register(this);

        adapter = new VideoListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_list, container, false);

        initViews(v);

        return v;
    }

    public void initViews(View v) {
        gridView = v.findViewById(R.id.video_list_view);
        // Tablets get two columns and all other devices get one.
        if (App.isTablet()) {
            gridView.setNumColumns(2);
        }
        else {
            gridView.setNumColumns(1);
        }
        gridView.setOnScrollListener(new ScrollListenerWrapper(new AbsListView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_IDLE:
                        // Load the next page once scrolling stops at the end of the list.
                        if (lastVisibleItem == gridView.getAdapter().getCount()) {
                            // loadVideos ignores the call while a request is pending or when no
                            // pages remain.
                            loadVideos();
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is one past the index of the last visible row. With first 10 and 5 visible
                // it is 15, which equals the count when 15 items are loaded and the last one is on
                // screen.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        }));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        gridView.setAdapter(adapter);

        viewReady = true;
    }

    private void loadVideos() {
        if (loading || !hasMore) return;
        loading = true;

        // Sends the last page accepted, 0 before any response.
        String str_url = UrlBuilder.buildUrl(URL_TYPE.E_LIST, cid, page);
        QqxHttpRequest request = new QqxHttpRequest();
        // Both callbacks route their JSON to handleVideosResponse, where the page check keeps a
        // repeated page out of the list.
        request.request(str_url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                handleVideosResponse(response);
            }
        }, true, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleVideosResponse(response);
            }
        }, new ErrorListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onError() {
                // Clearing the flag lets a later scroll to the end retry the same request.
                loading = false;
                Toast.makeText(App.getInstance(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void handleVideosResponse(JSONObject response) {
        try {
            // A missing "status" or "list" throws before any field changes. After the catch,
            // loading is still cleared.
            JSONObject ret_status = response.getJSONObject("status");
            JSONArray list_videos = response.getJSONArray("list");

            // A later page that is already shown, as when both the cached and the network copy
            // arrive, is not appended again.
            if (1 != ret_status.getInt("page") && ret_status.getInt("page") <= page) {
                return;
            }
            // Only page 1, or a page above the current one, reaches this line. With page 2 held, a
            // reply for page 2 is dropped above, page 3 is taken here, and page 1 is always taken.
            page = ret_status.getInt("page");
            // Set before the list is parsed, so the next request and the scroll check use the
            // server's latest answer.
            hasMore = ret_status.getBoolean("hasmore");

            List<MediaModal> list_data = new ArrayList<>();
            for (int n_index = 0; n_index < list_videos.length(); ++n_index) {
                JSONObject object = list_videos.getJSONObject(n_index);
                if (null != object) {
                    list_data.add(ModelJsonParser.parseMedia(object));
                }
            }

            // The first page replaces the list, later pages are appended.
            if (1 == page) {
                adapter.setData(list_data);
            }
            else {
                adapter.addData(list_data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if (index < 0 || index >= adapter.getCount()) return;

        // The queue gets the whole loaded list and cid first, so the index set next points into
        // that list.
        PlayQueue.getInstance().setMedias(adapter.getData(), cid);
        PlayQueue.getInstance().setIndex(index);

        MediaModal video = adapter.getItem(index);
        Intent i = new Intent(getActivity(), YKVideoPlayerActivity.class);
        // Only the video's strUrl is passed to the player, under the key "vId".
        i.putExtra("vId", video.strUrl);
        startActivity(i);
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
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!resumed) {
            resumed = true;
            loadVideos();
        }
    }

    /**
     * MAIN delivers events on the main thread, where changes to the adapter must be made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final EventMessage event) {
        switch (event.getType()) {
            case E_VIDEO_DELETE:
                // Redrawing runs bindView again, so each row's download button is rebuilt from
                // MediaManager's current state after a delete.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
