/*
 * Shows one audio collection as a paged grid: a header with the collection's picture, description
 * and track count, then its tracks loaded page by page, with a cached copy delivered first where
 * one exists. onCreate wires the views, registers for EventBus messages and requests the first
 * page; each later page is requested when scrolling stops with the last item visible. loadList and
 * handleListResponse share the page, hasMore and loading fields, which allow at most one request
 * in flight and stop requests once the server reports no more pages. Tapping a track or the
 * play-all button fills the shared PlayList and starts the shared AudioPlayer.
 */
package apps.qinqinxiong.com.qqxopera.ui.audio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.URL_TYPE;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.modal.CollectionModel;
import apps.qinqinxiong.com.qqxopera.modal.EventMessage;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.ModelJsonParser;
import apps.qinqinxiong.com.qqxopera.modal.PlayList;
import apps.qinqinxiong.com.qqxopera.network.QqxHttpRequest;
import apps.qinqinxiong.com.qqxopera.ui.widgets.ScrollListenerWrapper;
import apps.qinqinxiong.com.qqxopera.utils.ErrorListener;
import apps.qinqinxiong.com.qqxopera.utils.ResponseListener;
import apps.qinqinxiong.com.qqxopera.utils.SuccessListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qinqinxiong.apps.qqxopera.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDetailActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private TextView titleText;
    private ImageButton playAllButton;
    private GridViewWithHeaderAndFooter listView;
    private ImageView headerBackground;
    private ImageView headerImage;
    private TextView headerDesc;
    private TextView headerCount;

    private CollectionModel collection;

    protected AudioListAdapter adapter;
    protected boolean initialized = false;

    /**
     * page holds the last page number the server reported, 0 before any response. hasMore turns
     * false when a response says so. loading is true from the start of a request until a response
     * is handled or an error arrives.
     */
    private boolean hasMore;
    private int page;
    private Boolean loading = false;
    private Boolean pending = false;

    private AudioPlayerControl playControl;

    public AudioDetailActivity() {
        page = 0;
        hasMore = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_detail);
        adapter = new AudioListAdapter(this);
        getSupportActionBar().hide();


        collection = (CollectionModel)getIntent().getSerializableExtra("collect");
        View v_header = findViewById(R.id.al_detail_header);
        backButton = v_header.findViewById(R.id.btn_sec_back);
        titleText = v_header.findViewById(R.id.tv_title_sec);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
     

        listView = findViewById(R.id.audio_detail_list_view);
        // Tablets get two columns, other devices one.
        if(App.isTablet()) {
            listView.setNumColumns(2);
        }else {
            listView.setNumColumns(1);
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false; // false会执行点击事件  true不会执行点击事件
            }
        });
        listView.setOnScrollListener(new ScrollListenerWrapper(new AbsListView.OnScrollListener() {
            // One past the last visible position, updated on every scroll callback.
            private int lastVisibleEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The next page is requested only when scrolling settles with the final item
                    // in view. loadList itself drops the call if a request is already running or
                    // no pages remain.
                    if(lastVisibleEnd == listView.getAdapter().getCount()) {
                        loadList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleEnd = firstVisibleItem + visibleItemCount ;
            }
        }));
        //header
        View header = getLayoutInflater().inflate(R.layout.list_header, null);
        listView.addHeaderView(header);

        headerBackground = header.findViewById(R.id.img_header_back);
        headerImage = header.findViewById(R.id.img_header);
        headerDesc = header.findViewById(R.id.tv_header_desc);
        headerCount = header.findViewById(R.id.tv_header_cnt);
        playAllButton = header.findViewById(R.id.btn_play_all);

        playControl = findViewById(R.id.audio_detail_play_control);

        // bindHeader runs after the header views are looked up, since it writes into them.
        bindHeader();
        EventBus.getDefault().register(this);
        // The adapter is attached before the first loadList so that responses have a list to fill.
        listView.setAdapter(adapter);
        initialized = true;
        loadList();
        // Starts the player bar's periodic refresh; the layout may lack the bar, hence the null
        // check.
        if(null != playControl) {
            playControl.setUpdating(true);
        }


        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until at least one track has loaded. The play list is then
                // replaced with every loaded track under the collection's id, and playback starts
                // from the first.
                if(adapter.getData() != null && adapter.getData().size() != 0) {
                    PlayList.getInstance().setMedias(adapter.getData(), collection.getNCid());
                    PlayList.getInstance().setIndex(0);
                    AudioPlayer.getInstance(App.getInstance()).play(PlayList.getInstance().getCurrent());
                }
            }
        });

        App.getAppInstance().showFullScreenAd();
    }

    private void loadList() {
        // Guards against overlapping requests and requests past the last page. Without a
        // collection there is no id to build the URL from.
        if(loading || !hasMore){
            return;
        }
        if (null == collection) {
            return;
        }
        loading = true;
        // The URL is built from the collection id and the last page received, which starts at 0.
        String str_url = UrlBuilder.buildUrl(URL_TYPE.E_LIST, collection.nCid, page);
        QqxHttpRequest request = new QqxHttpRequest();
        // One handler serves both the cached copy and the network copy. Passing true for cache_ret
        // lets an unexpired cached page stand without a network call.
        request.request(str_url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                handleListResponse(response);
            }
        }, true, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleListResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(App.getInstance(), "获取列表失败", Toast.LENGTH_SHORT).show();
                // Clearing loading lets the next scroll to the end retry, and since page is
                // unchanged the same URL is requested again.
                loading = false;
            }
        }, false);
    }

    private void handleListResponse(JSONObject response) {
        try {
            JSONObject ret_status = response.getJSONObject("status");
            JSONArray list_audios = response.getJSONArray("list");

            // A later page that is already shown, as when both the cached and the network copy
            // arrive, is not appended again.
            if (1 != ret_status.getInt("page") && ret_status.getInt("page") <= page) {
                return;
            }
            // Page 1 bypasses the check above, so its network copy replaces the cached one through
            // setData. Example: with page 2 shown, a cached page 3 is appended and page becomes 3;
            // the network page 3 then fails 3 > 3 and is skipped.
            page = ret_status.getInt("page");
            hasMore = ret_status.getBoolean("hasmore");

            List<MediaModal> list_data = new ArrayList<>();
            for(int n_index = 0; n_index < list_audios.length(); n_index++) {
                JSONObject object = list_audios.getJSONObject(n_index);
                if(null != object) {
                    list_data.add(ModelJsonParser.parseMedia(object));
                }
            }
            // Page 1 replaces the whole list; later pages extend it.
            if(1 == page) {
                adapter.setData(list_data);
            } else {
                adapter.addData(list_data);
            }
            loading = false;
        } catch (JSONException e) {
            // On malformed JSON, loading stays true, and loadList then returns early for the rest
            // of this screen's life.
            e.printStackTrace();
        }

    }

    private void bindHeader() {
        if(null == collection) {
            return;
        }
        ImageLoader.getInstance().displayImage(collection.strPic, headerImage, App.getAudioCoverOptions());
        // The background load is queued on the view's message queue, so it starts only after the
        // current onCreate work finishes.
        headerBackground.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(collection.strPic, headerBackground, App.getAudioCoverOptions());
            }
        });
      
        titleText.setText(collection.strName);
        headerDesc.setText(collection.strDesc);
        headerCount.setText("共" + collection.nCnt + "首");
    }


    /**
     * Runs on the main thread. When playback starts or an audio is deleted, the grid rebinds its
     * rows from the same data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event){
        switch (event.getType()) {
            case E_PLAY_START:
            case E_AUDIO_DELETE:
                {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so the bus stops delivering to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The position is checked against the adapter's count before it is used both to pick the
        // track and as the play list index.
        if(index >= 0 && index < adapter.getCount()) {
            MediaModal audio = adapter.getItem(index);
            // The play list id here comes from the tapped track's nCid, whereas play-all uses the
            // collection's id.
            PlayList.getInstance().setMedias(adapter.getData(), audio.nCid);
            PlayList.getInstance().setIndex(index);
            AudioPlayer.getInstance(this).play(audio);
        }
    }
}
