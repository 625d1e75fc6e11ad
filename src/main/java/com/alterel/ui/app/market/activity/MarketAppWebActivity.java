/*
 * startActivityForCMKnowledge packs the url, the title and three share fields into extras, and
 * onCreate reads them back. onCreate finishes at once when the url is missing. The title bar's
 * BACK click closes the screen, and every other click type builds a plain-text share. The WebView
 * runs JavaScript, and with a plain WebViewClient its links load in the WebView itself. BACK first
 * walks the page history and only leaves when there is none; onDestroy destroys the view.
 */
package com.alterel.ui.app.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.ui.widget.FlatTitleLayout;
import com.speed.booster.cn.R;

/**
 * Shows a cloud article page in a WebView under a title bar whose menu button shares the page.
 */
public class MarketAppWebActivity extends GATrackedBaseActivity {
    /**
     * Extra keys shared by startActivityForCMKnowledge and onCreate, so both must use the same
     * names.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHARE_TEXT = "share_text";
    public static final String EXTRA_SHARE_PIC_URL = "share_pic_url";
    public static final String EXTRA_SHARE_TITLE = "share_title";

    /**
     * Opens the page; an empty url opens nothing.
     */
    public static void startActivityForCMKnowledge(Context context, String url, String title,
            String shareText, String sharePicUrl, String shareTitle) {
        // A null context is ignored as well.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MarketAppWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHARE_TEXT, shareText);
        intent.putExtra(EXTRA_SHARE_PIC_URL, sharePicUrl);
        intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
        Commons.startActivity(context, intent);
    }

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String url = intent.getStringExtra(EXTRA_URL);
        // This second check covers intents built without the static helper.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.market_app_web_activity);
        FlatTitleLayout title = (FlatTitleLayout) findViewById(R.id.market_web_title);
        title.setTitle(intent.getStringExtra(EXTRA_TITLE));
        title.getMenuView().setImageResource(R.drawable.market_web_share);
        title.setMenuVisibility(View.VISIBLE);
        // The listener captures the final url and intent, so the share extras are read only when
        // the menu is clicked.
        title.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(FlatTitleLayout.ClickType clickType) {
                if (clickType == FlatTitleLayout.ClickType.BACK) {
                    finish();
                } else {
                    share(url, intent.getStringExtra(EXTRA_SHARE_TEXT),
                            intent.getStringExtra(EXTRA_SHARE_PIC_URL),
                            intent.getStringExtra(EXTRA_SHARE_TITLE));
                }
            }
        });
        mWebView = (WebView) findViewById(R.id.market_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    /**
     * Text share of the article: its text, then the picture and page links.
     */
    private void share(String url, String text, String picUrl, String shareTitle) {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            // For example, text "Tips", an empty picture url and page url u give the body
            // "Tips\nu".
            body.append(text).append('\n');
        }
        if (!TextUtils.isEmpty(picUrl)) {
            body.append(picUrl).append('\n');
        }
        body.append(url);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // shareTitle serves as both the subject and the chooser title and may be null.
        send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Commons.startActivity(this, Intent.createChooser(send, shareTitle));
    }

    @Override
    public void onBackPressed() {
        // mWebView is null when onCreate finished early for an empty url.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            // Cleared so that onBackPressed and a repeated onDestroy skip the destroyed view.
            mWebView = null;
        }
        super.onDestroy();
    }
}
