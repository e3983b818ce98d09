/*
 * Shows one video collection: a header with its cover, description and episode count, followed by
 * a paged grid of its videos. The collection arrives as a serialized intent extra. loadNextPage
 * fetches pages for it, and parseVideoList either replaces or appends them in the adapter. The
 * scroll listener asks for the next page when scrolling stops at the bottom. Tapping an item or
 * the play-all button fills PlayQueue and opens YKVideoPlayerActivity, and while registered on
 * EventBus the activity redraws rows when videos are added or deleted.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.Intent;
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
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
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

public class VideoDetailActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener {
	private GridViewWithHeaderAndFooter gridView;
	private ImageButton backButton;
	private TextView titleView;
	private CollectionModel collection;
	protected VideoListAdapter adapter;
	protected boolean initialized;
	/**
	 * True while a page request is outstanding. loadNextPage will not start another until
	 * parseVideoList or the error listener clears it.
	 */
	private Boolean loading;
	private Boolean pending;
	/**
	 * The last page number taken from a response. It stays 0 until the first response arrives and
	 * is sent as the page argument of the next request.
	 */
	private int page;
	/**
	 * Copied from the response's hasmore flag; once it is false, no more pages are requested.
	 */
	private boolean hasMore;
	private ImageView headerBackImage;
	private ImageView headerImage;
	private TextView headerDesc;
	private TextView headerCount;
	private ImageButton playAllButton;

	public VideoDetailActivity() {
		super();

		this.initialized = false;
		this.loading = false;
		this.pending = false;
		this.page = 0;
		this.hasMore = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View header;

		super.onCreate(savedInstanceState);

		// Registered before the views are built and unregistered in onDestroy, so events arrive
		// for the activity's whole life.
		EventBus.getDefault().register(this);
		this.adapter = new VideoListAdapter(this);

		setContentView(R.layout.activity_video_detail);
		getSupportActionBar().hide();
		// May be null if the extra is missing, in which case bindHeader and loadNextPage return
		// early and the grid stays empty.
		this.collection = (CollectionModel) getIntent()
				.getSerializableExtra("collect");

		header = findViewById(R.id.vl_detail_header);
		this.backButton = header.findViewById(R.id.btn_sec_back);
		this.titleView = header.findViewById(R.id.tv_title_sec);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.gridView = findViewById(R.id.video_detail_list_view);
		if (App.isTablet()) {
			this.gridView.setNumColumns(2);
		} else {
			this.gridView.setNumColumns(1);
		}
		this.gridView.setOnItemClickListener(this);
		this.gridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});
		this.gridView.setOnScrollListener(new ScrollListenerWrapper(
				new AbsListView.OnScrollListener() {
					private int lastVisibleItem;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						// load the next page once scrolling stops at the end of the list
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& this.lastVisibleItem == gridView.getAdapter()
										.getCount()) {
							loadNextPage();
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Example: a first visible position of 10 with 5 items visible gives 15.
						// When the adapter count is also 15, the last row is on screen.
						this.lastVisibleItem = firstVisibleItem
								+ visibleItemCount;
					}
				}));

		// The header scrolls with the grid, and this grid class accepts header views only before
		// setAdapter is called.
		header = getLayoutInflater().inflate(R.layout.list_header, null);
		this.gridView.addHeaderView(header);
		this.headerBackImage = header.findViewById(R.id.img_header_back);
		this.headerImage = header.findViewById(R.id.img_header);
		this.headerDesc = header.findViewById(R.id.tv_header_desc);
		this.headerCount = header.findViewById(R.id.tv_header_cnt);
		this.playAllButton = header.findViewById(R.id.btn_play_all);

		bindHeader();

		this.gridView.setAdapter(this.adapter);
		this.initialized = true;
		// The first request starts only after the adapter is attached, so parsed results have
		// somewhere to go.
		loadNextPage();
		this.playAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaModal video;
				Intent intent;

				// If no videos have loaded yet, the button does nothing.
				if (adapter.getData() == null || adapter.getData().size() == 0) {
					return;
				}

				// The whole loaded list is queued and playback starts at the first video; only
				// that video's strUrl goes to the player in the intent.
				PlayQueue.getInstance().setMedias(adapter.getData(),
						collection.nCid);
				PlayQueue.getInstance().setIndex(0);
				video = adapter.getItem(0);
				intent = new Intent(VideoDetailActivity.this,
						YKVideoPlayerActivity.class);
				intent.putExtra("vId", video.strUrl);
				startActivity(intent);
			}
		});

		App.getAppInstance().showFullScreenAd();
	}

	private void loadNextPage() {
		String strURL;
		QqxHttpRequest request;

		// Returns without a request while one is outstanding, after the last page, or when there
		// is no collection. loading is set before the call, so a scroll event that arrives in the
		// meantime cannot start a second request.
		if (this.loading || !this.hasMore || this.collection == null)
			return;

		this.loading = true;
		strURL = UrlBuilder.buildUrl(URL_TYPE.E_LIST,
				this.collection.nCid, this.page);
		request = new QqxHttpRequest();
		request.request(strURL, new SuccessListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				parseVideoList(response);
			}
		}, true, new ResponseListener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parseVideoList(response);
			}
		}, new ErrorListener() {
			@Override
			public void onError() {
				Toast.makeText(App.getInstance(), "获取列表失败", Toast.LENGTH_SHORT)
						.show();
				// Clearing loading on error lets the next stop at the bottom retry the same page.
				loading = false;
			}
		}, false);
	}

	private void parseVideoList(JSONObject response) {
		try {
			JSONObject status;
			JSONArray list;

			status = response.getJSONObject("status");
			list = response.getJSONArray("list");
			// A later page that is already shown, as when both the cached and the network copy
			// arrive, is not appended again.
			if (1 != status.getInt("page") && status.getInt("page") <= this.page) {
				return;
			}
			// Example: with page 2 loaded, a response for page 2 is dropped, a response for page 3
			// is appended, and a response for page 1 replaces the list.
			this.page = status.getInt("page");
			this.hasMore = status.getBoolean("hasmore");

			List<MediaModal> videos = new ArrayList<MediaModal>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject object = list.getJSONObject(i);
				if (object != null) {
					videos.add(ModelJsonParser.parseMedia(object));
				}
			}
			// Page 1 replaces the adapter data, so reloading the first page does not duplicate
			// rows.
			if (1 == this.page) {
				adapter.setData(videos);
			} else {
				this.adapter.addData(videos);
			}

			this.loading = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindHeader() {
		if (this.collection == null)
			return;

		ImageLoader.getInstance().displayImage(
				this.collection.strPic, this.headerImage,
				App.getVideoCoverOptions());
		// Posting puts off the background load until the view is attached to the window.
		this.headerBackImage.post(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().displayImage(
						collection.strPic, headerBackImage,
						App.getVideoCoverOptions());
			}
		});
		this.titleView.setText(this.collection.strName);
		this.headerDesc.setText(this.collection.strDesc);
		this.headerCount.setText("共" + this.collection.nCnt + "集");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		MediaModal video;
		Intent intent;

		// Positions outside the adapter's range are ignored.
		if (index < 0 || index >= this.adapter.getCount()) {
			return;
		}

		// The whole loaded list is queued with the tapped index as the current item, and the
		// player receives that video's strUrl.
		PlayQueue.getInstance().setMedias(this.adapter.getData(), index);
		PlayQueue.getInstance().setIndex(index);
		video = this.adapter.getItem(index);
		intent = new Intent(VideoDetailActivity.this,
				YKVideoPlayerActivity.class);
		intent.putExtra("vId", video.strUrl);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMessage event) {
		// Added or deleted videos only trigger a redraw of the current rows; all other event types
		// are ignored.
		switch (event.getType()) {
		case E_VIDEO_ADD:
		case E_VIDEO_DELETE:
			this.adapter.notifyDataSetChanged();
			break;
		}
	}
}
