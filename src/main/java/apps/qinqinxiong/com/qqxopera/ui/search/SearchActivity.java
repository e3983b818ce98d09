/*
 * Search entry screen: a header with a back button, text field and search button sits above a grid
 * of hot keywords fetched from UrlBuilder.hotKeyUrl(). Submitting typed text or tapping a grid
 * item records the key with ReportHelper and opens SearchResultActivity with the key in the
 * "search_key" extra. The grid is filled by SearchKeyAdapter after showHotKeys parses the
 * response's "list" array; a failed request shows a toast and leaves the grid empty.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.UrlBuilder;
import apps.qinqinxiong.com.qqxopera.network.QqxHttpRequest;
import apps.qinqinxiong.com.qqxopera.utils.ErrorListener;
import apps.qinqinxiong.com.qqxopera.utils.InputHelper;
import apps.qinqinxiong.com.qqxopera.utils.ReportHelper;
import apps.qinqinxiong.com.qqxopera.utils.ResponseListener;
import apps.qinqinxiong.com.qqxopera.utils.SuccessListener;

import com.qinqinxiong.apps.qqxopera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity
    implements AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private EditText inputField;
    private Button searchButton;
    private GridView keyGrid;
    protected SearchKeyAdapter keyAdapter;

    protected boolean initialized = false;
    /**
     * Guards loadHotKeys against a second request; only the error callback clears it, so after a
     * successful load any later call returns at once.
     */
    private Boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_search);

        // 数据adapter
        keyAdapter = new SearchKeyAdapter(this);

        View v_header = findViewById(R.id.search_header);
        backButton = v_header.findViewById(R.id.btn_search_back);
        inputField = v_header.findViewById(R.id.et_search_input);
        InputHelper.setupInputField(inputField);
        searchButton = v_header.findViewById(R.id.btn_search);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_input = inputField.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces does nothing; unlike the
                // result screen, no toast is shown for empty input.
                if (0 != str_input.length()) {
                    Log.i("search key ", str_input);
                    System.out.println("search button clicked!!!");

                    // 添加历史搜索记录
                    ReportHelper.recordSearchKey(str_input);

                    Intent intent = new Intent(App.getInstance(), SearchResultActivity.class);
                    // SearchResultActivity reads this same "search_key" extra as its initial
                    // keyword.
                    intent.putExtra("search_key", str_input);
                    startActivity(intent);
                }
            }
        });

        keyGrid = this.findViewById(R.id.sk_grid_view);
        // 手机上使用两列，平板上使用三列显示
        if (App.isTablet())
            keyGrid.setNumColumns(3);
        else
            keyGrid.setNumColumns(2);

        keyGrid.setOnItemClickListener(this);
        keyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, and no long-click action is
                // taken.
                return false;
            }
        });
        keyGrid.setAdapter(keyAdapter);

        initialized = true;
        // The adapter is attached before the request, so showHotKeys always has a grid to fill.
        loadHotKeys();
    }

    private void loadHotKeys()
    {
        if (requesting)
            return;
        requesting = true;

        String str_url = UrlBuilder.hotKeyUrl();

        QqxHttpRequest request = new QqxHttpRequest();
        // Both the success and the response callback render through showHotKeys, so whichever
        // delivers a body fills the grid.
        request.request(str_url, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                showHotKeys(response);
            }
        }, true,  new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                showHotKeys(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError() {
                requesting = false;
                Toast.makeText(App.getInstance(), "获取数据失败", Toast.LENGTH_LONG).show();
            }
        }, false);
    }

    private void showHotKeys(JSONObject response)
    {
        try {
            // Expects {"list": [{"name": ...}, ...]}; each entry contributes its name string in
            // order.
            JSONArray list_keys = response.getJSONArray("list");

            List<String> list_data = new ArrayList<>();
            for (int n_index = 0; n_index < list_keys.length(); n_index++) {
                JSONObject object = list_keys.getJSONObject(n_index);
                if (object != null) {
                    list_data.add(object.getString("name"));
                }
            }

            // setData runs only after every entry has parsed; a JSONException on any entry leaves
            // the previous grid contents untouched.
            keyAdapter.setData(list_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        // Checking against the adapter's current count ignores clicks on positions no longer
        // backed by data.
        if (0 <= index && index < keyAdapter.getCount()) {
            String str_key = keyAdapter.getItem(index);

            System.out.println(str_key + " is clicked!!!");
            System.out.println("search button clicked!!!");

            // 添加历史搜索记录
            ReportHelper.recordSearchKey(str_key);

            Intent intent = new Intent(App.getInstance(), SearchResultActivity.class);
            intent.putExtra("search_key", str_key);
            startActivity(intent);
        }
    }
}
