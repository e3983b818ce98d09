/*
 * Displays the user agreement page in a WebView under a title bar whose back button finishes the
 * activity. onCreate sets up the header, restricts file access, enables JavaScript and then loads
 * the URL from resources.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qinqinxiong.apps.qqxopera.R;

/**
 * Shows the page named by the user_privacy string resource in a WebView, below the shared
 * back/title header.
 */
public class PrivacyActivity extends Activity {

    private ImageButton backButton;
    private TextView    titleView;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_policy);

        // The back button and title are looked up inside the included header view, which supplies
        // those ids.
        View view = findViewById(R.id.usr_privacy_detail_header);
        backButton = view.findViewById(R.id.btn_sec_back);
        titleView = view.findViewById(R.id.tv_title_sec);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyActivity.this.finish();
            }
        });

        // The header title is set in code, replacing whatever text the layout holds.
        titleView.setText("用户协议");

        webView = findViewById(R.id.wv_usr_desc_privacy);
        WebSettings settings = webView.getSettings();
        // Local file access is off, so the page's scripts cannot read files through file URLs.
        settings.setAllowFileAccess(false);

        // These two settings exist only from API 16, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }

        // Stops the WebView from offering to store passwords entered in forms.
        settings.setSavePassword(false);
        // JavaScript runs in the page, which is why the file-access limits above are set first.
        settings.setJavaScriptEnabled(true);

        // Older WebViews expose these built-in bridges to JavaScript
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // The address comes from the user_privacy string resource.
        webView.loadUrl(getString(R.string.user_privacy));
        // A plain WebViewClient keeps links followed in the page inside this WebView rather than
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());

    }

    /**
     * These overrides only call through to Activity and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
