/*
 * Results screen for one keyword: three tabs backed by SearchResultPagerAdapter under the same
 * search header as SearchActivity. The initial keyword arrives in the "search_key" extra and is
 * echoed into the input field. A new search replaces it in place by handing the keyword to the
 * pager adapter, which forwards it to the fragments it has built, instead of starting another
 * activity.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.utils.InputHelper;
import apps.qinqinxiong.com.qqxopera.utils.ReportHelper;

import com.qinqinxiong.apps.qqxopera.R;

public class SearchResultActivity extends AppCompatActivity {

    private String keyword;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private SearchResultPagerAdapter pagerAdapter;

    private ImageButton backButton;
    private EditText inputField;
    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        // 搜索关键字
        keyword = (String)getIntent().getSerializableExtra("search_key");

        setContentView(R.layout.activity_search_result);

        View v_header = findViewById(R.id.search_result_header);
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
                if (0 != str_input.length()) {
                    inputField.clearFocus();

                    keyword = str_input;
                    Log.i("search key ", str_input);

                    // 添加历史搜索记录
                    ReportHelper.recordSearchKey(str_input);

                    // Each built fragment skips the update when the keyword equals its own, so
                    // repeating the current search does not reload.
                    pagerAdapter.setKeyword(keyword);
                } else {
                    Toast.makeText(App.getInstance(), "请输入搜索词", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tabLayout = findViewById(R.id.tl_search_fragment);
        viewPager = findViewById(R.id.search_result_pager);
        // Three titles give three pages; the pager adapter turns positions 0, 1 and 2 into result
        // fragments of type 2, 1 and 3.
        String[] titles = {"看戏", "听戏", "热播"};

        pagerAdapter = new SearchResultPagerAdapter(getSupportFragmentManager(), titles, keyword);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        tabLayout.setTabTextColors(Color.BLACK,Color.RED);
        // Called after setAdapter, so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // Runs last, after the header is wired; a null keyword leaves the field empty.
        inputField.setText(keyword);
    }
}
