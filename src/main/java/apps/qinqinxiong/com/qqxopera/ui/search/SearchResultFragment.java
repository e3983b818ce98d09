/*
 * Shows one tab of paged search results for a keyword and type: type 1 lists audio through
 * AudioListAdapter with an audio control bar, and other types list video through
 * SearchVideoAdapter. initViews attaches the grid and requests the first page, and each idle stop
 * at the end of the list requests the next. showResults replaces the list on page 1 and appends on
 * later pages. setKeyword resets paging and clears the list, and tapping an item hands the whole
 * list to PlayList or PlayQueue and starts playback.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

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
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.ModelJsonParser;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.network.QqxHttpRequest;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayerControl;
import apps.qinqinxiong.com.qqxopera.ui.video.YKVideoPlayerActivity;
import apps.qinqinxiong.com.qqxopera.ui.widgets.ScrollListenerWrapper;
import apps.qinqinxiong.com.qqxopera.utils.BaseListAdapter;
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

public class SearchResultFragment extends Fragment
    implements AdapterView.OnItemClickListener {

    /**
     * Read back from the arguments in onCreate, so it survives the fragment being recreated by the
     * framework.
     */
    private int type;
    private String keyword;
    private GridView resultGrid;
    private AudioPlayerControl audioControl;

    protected BaseListAdapter adapter;
    protected boolean viewCreated;
    /**
     * True while a request is outstanding, and loadPage returns early while it is set; cleared
     * after a parsed response, on error and by setKeyword.
     */
    private Boolean loading = false;
    private Boolean loaded = false;

    /**
     * Last page number reported by the server, 0 before any response; loadPage sends it to
     * searchUrl.
     */
    private int page = 0;
    private boolean hasMore = true;

    public SearchResultFragment()
    {
    }

    public static SearchResultFragment newInstance(int n_type, String str_key)
    {
        SearchResultFragment fragment = new SearchResultFragment();
        // Fields are set directly and mirrored into the arguments; only the arguments survive a
        // rebuild through the empty constructor.
        fragment.type = n_type;
        fragment.keyword = str_key;
        Bundle args = new Bundle();
        args.putInt("type", n_type);
        args.putString("keyword", str_key);
        fragment.setArguments(args);

        return fragment;
    }

    public void setKeyword(String str_key)
    {
        // Must run after onCreate, since adapter is created there.
        if (str_key.equals(keyword))
            return;
        keyword = str_key;
        // Updated so a recreated fragment loads the new keyword.
        getArguments().putString("keyword", str_key);

        // 刷新
        loading = false;
        // Clearing loading lets the reload below start even while a request for the old keyword is
        // outstanding; page 0 makes the next response count as a fresh first page.
        page = 0;
        hasMore = true;

        if (null != adapter.getData())
            adapter.setData(new ArrayList<>());

        loadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        keyword = getArguments().getString("keyword");

        // 类型 1 为听戏（音频）
        if (1 == type) {
            adapter = new AudioListAdapter(getActivity());

            // Only audio tabs listen for playback events, which refresh the highlight and download
            // icons; onDestroy unregisters under the same condition.
            EventBus.getDefault().register(this);
        }
        else {
            adapter = new SearchVideoAdapter(getActivity());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (1 == type) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_result, container, false);
        initViews(v);

        return v;
    }

    public void initViews(View v)
    {
        resultGrid = v.findViewById(R.id.search_result_grid_view);
        audioControl = v.findViewById(R.id.search_audio_play_control);
        if (1 == type) {
            audioControl.setVisibility(View.VISIBLE);
            audioControl.setUpdating(true);
        }

        // 手机上使用一列，平板上使用两列显示
        if (App.isTablet())
            resultGrid.setNumColumns(2);
        else
            resultGrid.setNumColumns(1);

        resultGrid.setOnScrollListener(new ScrollListenerWrapper(new AbsListView.OnScrollListener() {

            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // lastVisiblePosition is one past the last visible index: with 20 items,
                    // firstVisibleItem 15 and 5 visible it equals 20, the count, so stopping there
                    // loads the next page.
                    if (lastVisiblePosition == resultGrid.getAdapter()
                            .getCount()) {
                        loadPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisiblePosition = firstVisibleItem + visibleItemCount;
            }

        }));

        resultGrid.setOnItemClickListener(this);
        resultGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        resultGrid.setAdapter(adapter);

        // Runs on every onCreateView; the loading flag keeps a rebuilt view from starting a second
        // concurrent request.
        viewCreated = true;
        loadPage();
    }

    /**
     * 获取下一页数据
     */
    private void loadPage()
    {
        if (loading)
            return;
        loading = true;

        String str_url = UrlBuilder.searchUrl(keyword, type, page);

        QqxHttpRequest request = new QqxHttpRequest();
        // Both callbacks feed showResults, whose page check drops a copy of a page already shown.
        request.request(str_url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                showResults(response);
            }
        }, true,  new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showResults(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError() {
                // Only the flag is reset on error and page is unchanged, so the next attempt asks
                // for the same page.
                loading = false;
                Toast.makeText(App.getInstance(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void showResults(JSONObject response)
    {
        try {
            JSONObject ret_status = response.getJSONObject("status");
            JSONArray list_videos = response.getJSONArray("list");

            // A later page that is already shown, as when both the cached and the network copy
            // arrive, is not appended again.
            if (1 != ret_status.getInt("page") && ret_status.getInt("page") <= page) {
                return;
            }
            // For example, with page at 2, a response reporting page 3 is kept and page becomes 3,
            // while one reporting page 2 returned above; a response for page 1 is always accepted
            // and replaces the list.
            page = ret_status.getInt("page");
            hasMore = ret_status.getBoolean("hasmore");

            List<MediaModal> list_data = new ArrayList<>();
            for (int n_index = 0; n_index < list_videos.length(); n_index++) {
                JSONObject object = list_videos.getJSONObject(n_index);
                if (object != null) {
                    list_data.add(ModelJsonParser.parseMedia(object));
                }
            }

            // Page 1 replaces the list, so a new keyword's first page does not mix with the old
            // results.
            if (1 == page) {
                adapter.setData(list_data);
            } else {
                adapter.addData(list_data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a JSONException too, so a malformed response does not block later loads;
        // the early return above skips it.
        loading = false;
     }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        if (0 <= index && index < adapter.getCount()) {
            MediaModal media = (MediaModal) adapter.getItem(index);

            if (type == 1) {
                // The whole current result list goes to the play list with the tapped index, so
                // the player can move between neighbouring items.
                PlayList.getInstance().setMedias(adapter.getData(), 999998L);
                PlayList.getInstance().setIndex(index);
                AudioPlayer.getInstance(getActivity()).play(media);
            } else {
                PlayQueue.getInstance().setMedias(adapter.getData(), 999999L);
                PlayQueue.getInstance().setIndex(index);

                Intent i = new Intent(getActivity(), YKVideoPlayerActivity.class);
                // The video activity receives the item's strUrl under the "vId" key.
                i.putExtra("vId", media.strUrl);
                startActivity(i);
            }
        }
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

    /**
     * ThreadMode.MAIN delivers on the UI thread, which notifyDataSetChanged requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        switch (event.getType()) {
            case E_PLAY_START:
            case E_AUDIO_DELETE:
                // Rebinding the rows makes AudioListAdapter recompute the current-item highlight
                // and the downloaded state of each row.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
