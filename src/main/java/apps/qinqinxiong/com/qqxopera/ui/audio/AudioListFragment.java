/*
 * Shows a paged grid of audio items for one categoryId and plays the tapped item. The first page
 * is requested on the first onResume. Later pages are requested when scrolling stops with the last
 * item visible, and loadNextPage lets only one request run at a time. Every response goes to
 * parseAudioPage, which reads the server's page number and hasmore flag, replaces the list on page
 * 1 and appends otherwise. A tap fills PlayList with the adapter's data and starts AudioPlayer.
 * EventBus events on the main thread redraw the rows so the highlight and download icons follow
 * playback and deletes.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.annotation.SuppressLint;
import android.content.Context;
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
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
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

public class AudioListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Set by newInstance and read again from the arguments in onCreate, so a fragment recreated by
     * the framework through the empty constructor still gets its category.
     */
    public int categoryId;
    private GridView gridView;
    protected AudioListAdapter listAdapter;
    protected boolean viewReady = false;
    /**
     * True while a request is in flight; it is cleared by parseAudioPage and by the error
     * callback.
     */
    private Boolean loading = false;
    private Boolean pending = false;
    /**
     * Sent to buildUrl for the next request. It starts at 0, and after each response it is
     * accepted it holds the page number reported by the server.
     */
    private int page = 0;
    private boolean hasMore = true;
    /**
     * Makes sure only the first onResume starts loading, so coming back to the fragment keeps the
     * list already loaded.
     */
    private boolean started = false;

    public static AudioListFragment newInstance(int categoryId)
    {
        AudioListFragment fragment = new AudioListFragment();
        fragment.categoryId = categoryId;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public AudioListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs the arguments Bundle that newInstance sets; getArguments() returns null for a
        // fragment created any other way.
        categoryId = getArguments().getInt("categoryId");

        // subscribe to EventBus events
        EventBus.getDefault().register(this);

        // The adapter lives with the fragment rather than the view, so a view rebuilt by
        // onCreateView shows the data already loaded.
        this.listAdapter = new AudioListAdapter(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_audio_list, container, false);
        initViews(v);

        return v;
    }

    public void initViews(View v)
    {
        gridView = v.findViewById(R.id.audio_list_view);

        // Tablets get two columns and phones one; the scroll check below compares against the item
        // count, so it works with either.
        if(App.isTablet())
        {
            gridView.setNumColumns(2);
        }
        else
        {
            gridView.setNumColumns(1);
        }

        gridView.setOnScrollListener(new ScrollListenerWrapper(new AbsListView.OnScrollListener()
        {
            private int lastVisibleEnd;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Loads more only when scrolling has stopped and the last item is on screen. For
                // example, with 20 items, firstVisibleItem 14 and 6 visible, lastVisibleEnd is 20,
                // which equals the count. Repeated idle states are absorbed by the guard in
                // loadNextPage.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleEnd == gridView.getAdapter().getCount())
                {
                    loadNextPage();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                lastVisibleEnd = firstVisibleItem + visibleItemCount;
            }
        }));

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

    private void loadNextPage()
    {
        // Skips the request while another is running or after the server has reported hasmore
        // false.
        if(loading || !hasMore)
        {
            return;
        }
        loading = true;

        String url = UrlBuilder.buildUrl(URL_TYPE.E_LIST, this.categoryId, page);
        QqxHttpRequest request = new QqxHttpRequest();
        // Both the success and the response callback go to parseAudioPage, whose page check keeps
        // a second delivery of the same page from being appended. The error path only clears
        // loading, so a later scroll can retry.
        request.request(url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                parseAudioPage(response);
            }
        }, true, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseAudioPage(response);
            }
        }, new ErrorListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onError() {
                loading = false;
                Toast.makeText(App.getInstance(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }
    private void parseAudioPage(JSONObject response)
    {
        try
        {
            JSONObject ret_status = response.getJSONObject("status");
            JSONArray list_audios = response.getJSONArray("list");

            // A later page that is already shown, as when both the cached and the network copy
            // arrive, is not appended again.
            if(1 != ret_status.getInt("page") && ret_status.getInt("page") <= page)
            {
                return;
            }
            // page and hasMore are taken from the response status before the items are read. For
            // example, after page 1 a response with page 2 passes the check above, while a
            // repeated page 2 does not.
            page = ret_status.getInt("page");
            hasMore = ret_status.getBoolean("hasmore");

            List<MediaModal> list_data  = new ArrayList<MediaModal>();
            for(int index = 0; index < list_audios.length(); index++)
            {
                JSONObject object = list_audios.getJSONObject(index);
                if(object != null)
                {
                    list_data.add(ModelJsonParser.parseMedia(object));
                }
            }

            // Page 1 always replaces the whole list, so a fresh first page never duplicates rows;
            // later pages are appended.
            if(1 == page)
            {
                listAdapter.setData(list_data);
            }
            else
            {
                listAdapter.addData(list_data);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Reached after a JSON error too, so a bad response does not block further loads.
        loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        // Guards against positions outside the adapter, which would make getItem fail.
        if(index < 0 || index >= listAdapter.getCount())
        {
            return;
        }

        final MediaModal audio = listAdapter.getItem(index);
        System.out.println(audio.strName + " is clicked!!!");

        // play the selected audio
        PlayList.getInstance().setMedias(listAdapter.getData(), audio.nCid);
        // The index matches the position in the list just handed to setMedias, because both come
        // from the same adapter data.
        PlayList.getInstance().setIndex(index);

        AudioPlayer.getInstance(getActivity()).play(audio);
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
    public void onDestroy() {
        super.onDestroy();

        // stop receiving EventBus events
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Later resumes do nothing, so the scroll position and loaded pages are kept.
        if(!started)
        {
            started = true;
            loadNextPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event)
    {
        // A play start changes which row is highlighted, and a delete can change a row's download
        // icon. notifyDataSetChanged makes bindRow re-read both.
        switch(event.getType())
        {
            case E_PLAY_START:
            case E_AUDIO_DELETE:
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
