/*
 * Shows a static page in a window with no title bar, using a shared header layout whose back
 * button finishes the activity and whose title is set in code.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qinqinxiong.apps.qqxopera.R;

public class AboutUsActivity extends Activity {

    private ImageButton backButton;
    private TextView titleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);

        // The back button and title are looked up inside the header view rather than the whole
        // layout, since the same ids appear in every screen's header.
        View view = findViewById(R.id.about_us_header);
        backButton = view.findViewById(R.id.btn_sec_back);
        titleView = view.findViewById(R.id.tv_title_sec);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });

        titleView.setText("关于我们");
    }
}
