/*
 * Shows one web page in a WebView, picked by the integer "launch" extra (help, privacy, license,
 * EULA or protocol), and finishes at once when the WebView looks unusable or no address results.
 * onCreate builds the title bar and WebView before it reads the extras, so each branch can set the
 * title and the help branch can reveal the feedback menu. The WebViewClient drives three overlay
 * states (loading, finished, failed), and onRetry reloads while counting the attempts that
 * statLoadFailed checks. Page script can call JSNotify.toFeedback, which posts a delayed message
 * to mHandler so the feedback screen opens on the main thread.
 */
package com.alterel.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.common.Commons;
import com.alterel.common.UrlParamBuilder;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.ui.widget.AnimImageView;
import com.alterel.ui.widget.FlatTitleLayout;
import com.garvelin.check.ConflictCommons;
import com.speed.booster.cn.R;

public class LocalWebActivity extends GATrackedBaseActivity {


    private FlatTitleLayout titleLayout;
    private WebView mWebView;

    /**
     * Values accepted in the "launch" extra; onCreate compares against these, and any other value
     * matches no branch, leaves the address empty and closes the activity.
     */
    public static final int FOR_HELP = 0;
    public static final int FOR_PRIVACY = 1;
    public static final int FOR_USER_LICENSE = 2;
    public static final int FOR_USER_EULA = 3;
    public static final int FOR_PROCOTOL = 4;
    /**
     * The message code that mHandler treats as a request to open the feedback screen; it equals
     * the literal case 0 in handleMessage.
     */
    public static final int CHANGE_ACTIVITY = 0;

    public static final String FAQ_ADDRESS = "";

    public static final String FAQ_ADDRESS_CN = "";
    private static final String PRIVACY_EN = "" ;

    private static final String LICENSE_ZH = "https://www.vendor.example/policies/privacy";
    private static final String PROCOTOL_ZH = "https://www.vendor.example/policies/terms-cn";

    private int launch;
    private AnimImageView mBar;
    private TextView mTvLoadingTip;
    private ImageView mImBadFace;
    private Button mBtnRetry;
    /**
     * Number of retries made through onRetry; once it reaches 3, statLoadFailed hides the retry
     * button.
     */
    private int mFeedbackTime = 0;
    /**
     * Optional "expand" and "top" extras, used only to build the help address parameters.
     */
    private String mExpendId = "";
    private boolean mIsTopForExpand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        // Returning before initTitleView and initView means no view lookups or WebView setup
        // happen when the WebView is judged unusable.
        if (Commons.isWebViewProbablyCorrupt(this)) {
            finish();
            return;
        }

        // The views must exist before the branches below, which set the title text and visibility.
        initTitleView();
        initView();
        String faq = "";
        launch = getIntent().getIntExtra("launch",0);
        if (getIntent().hasExtra("expand")) {
            mExpendId = getIntent().getStringExtra("expand");
        }
        if (getIntent().hasExtra("top")) {
            mIsTopForExpand = getIntent().getBooleanExtra("top", false);
        }
        // Both branches map each launch value to a title and an address; FOR_PRIVACY and
        // FOR_PROCOTOL hide the whole title bar, while FOR_HELP shows the feedback menu that
        // initTitleView hid.
        if (ConflictCommons.isCNVersion()) {
            if (launch == FOR_HELP) {
                titleLayout.setMenuVisibility(View.VISIBLE);
                setJTitle(getString(R.string.mainMenu_Help));
                // The help address is whatever UrlParamBuilder returns for the expand id and top
                // flag, appended to the starting string.
                faq += UrlParamBuilder.getFAQParam(mExpendId, mIsTopForExpand);
            } else if (launch == FOR_PRIVACY) {
                titleLayout.setVisibility(View.GONE);
                setJTitle(getString(R.string.settings_privacy));
                faq = PRIVACY_EN;
            } else if (launch == FOR_USER_LICENSE) {
                setJTitle(getString(R.string.cm_lisence));
                faq = LICENSE_ZH;
            } else if (launch == FOR_USER_EULA) {
                setJTitle(getString(R.string.cm_lisence));
                faq = LICENSE_ZH;
            } else if(launch == FOR_PROCOTOL) {
                titleLayout.setVisibility(View.GONE);
                faq = PROCOTOL_ZH;
            }
        } else {
            if (launch == FOR_HELP) {
              titleLayout.setMenuVisibility(View.VISIBLE);
                setJTitle(getString(R.string.mainMenu_Help));
                faq += UrlParamBuilder.getFAQParam(mExpendId, mIsTopForExpand);
            } else if (launch == FOR_PRIVACY) {
                titleLayout.setVisibility(View.GONE);
                setJTitle(getString(R.string.settings_privacy));
                faq = LICENSE_ZH;
            } else if (launch == FOR_USER_LICENSE) {
                setJTitle(getString(R.string.cm_lisence));
                faq = LICENSE_ZH;
            } else if (launch == FOR_USER_EULA) {
                setJTitle(getString(R.string.cm_lisence));
                faq = LICENSE_ZH;
            } else if(launch == FOR_PROCOTOL) {
                titleLayout.setVisibility(View.GONE);
                faq = PROCOTOL_ZH;
            }
        }

        // An empty address, for example from a launch value of 7 that matches no branch, closes
        // the screen instead of loading a blank page.
        if (TextUtils.isEmpty(faq)) {
            finish();
        } else {
            mWebView.loadUrl(faq);
        }
    }

    private void setJTitle(String title) {
        titleLayout.setTitle(title);
    }

    /**
     * The menu icon starts hidden and only the help branch in onCreate shows it. BACK closes the
     * screen; MENU opens feedback with a slide transition.
     */
    private void initTitleView() {
        titleLayout = (FlatTitleLayout) findViewById(R.id.help_title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
        titleLayout.setMenuVisibility(View.GONE);
        titleLayout.getMenuView().setImageResource(R.drawable.cm_gamebox_top_icon_feedback);
        titleLayout.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(FlatTitleLayout.ClickType type) {
                switch (type) {
                    case BACK:
                        finish();
                        break;
                    case MENU:
                        startActivity(FeedBackActivity.getLaunchIntent(LocalWebActivity.this));
                        overridePendingTransition(R.anim.move_in,R.anim.move_out);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Created on the activity's main thread, so messages sent from the JavaScript bridge, which
     * WebView calls off the UI thread, start the activity on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    startActivity(FeedBackActivity.getLaunchIntent(LocalWebActivity.this));
                    overridePendingTransition(R.anim.move_in,R.anim.move_out);
                    break;
                default:
                    break;
            }
        }
    };

    public class JSNotify {
        @JavascriptInterface
        public void toFeedback() {
            if (mHandler != null) {
                // Removing any pending message first folds repeated calls into one launch: calls
                // at 0 ms and 50 ms give a single start at about 150 ms.
                mHandler.removeMessages(CHANGE_ACTIVITY);
                mHandler.sendEmptyMessageDelayed(CHANGE_ACTIVITY, 100);
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        mWebView = (WebView)findViewById(R.id.web);
        mBar = (AnimImageView)findViewById(R.id.waiting_progress);
        mTvLoadingTip = (TextView)findViewById(R.id.loading_tip);
        mImBadFace = (ImageView)findViewById(R.id.bad_face);
        mBtnRetry = (Button)findViewById(R.id.retry);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                statLoading();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                statFinish();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                statLoadFailed();
            }
        };
        mWebView.setWebViewClient(webViewClient);
        // JavaScript must be on for page script to reach the bridge object exposed under the name
        // JSNotify.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JSNotify(), "JSNotify");
    }

    /**
     * Updates the overlay only while the WebView is visible; after a failure the WebView is
     * INVISIBLE, so a page start before onRetry does not hide the error UI.
     */
    private void statLoading(){
        if(mWebView.getVisibility() == View.VISIBLE){
            mBar.setVisibility(View.VISIBLE);
            mTvLoadingTip.setVisibility(View.VISIBLE);
            mTvLoadingTip.setText(R.string.recommend_loading);
            mImBadFace.setVisibility(View.GONE);
            mBtnRetry.setVisibility(View.GONE);
        }
    }

    private void statFinish(){
        if(mWebView.getVisibility() == View.VISIBLE){
            mBar.setVisibility(View.GONE);
            mTvLoadingTip.setVisibility(View.GONE);
            mImBadFace.setVisibility(View.GONE);
            mBtnRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the WebView rather than removing it, so onRetry can show it again and reload in place.
     * With mFeedbackTime at 3, a failure after the third retry swaps the retry button for a
     * try-later message.
     */
    private void statLoadFailed(){
        mBar.setVisibility(View.GONE);
        mImBadFace.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvLoadingTip.setText(R.string.faq_get_failed);
        mWebView.setVisibility(View.INVISIBLE);

        if (mFeedbackTime >= 3) {
            mBtnRetry.setVisibility(View.GONE);
            mTvLoadingTip.setText(R.string.faq_retry_later);
        }
    }

    /**
     * Each call counts one retry toward the limit in statLoadFailed and makes the WebView visible
     * before reloading, because statLoading and statFinish act only on a visible WebView.
     */
    public void onRetry(final View _v) {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
            mFeedbackTime++;
            mWebView.reload();
        }
    }

    /**
     * Sets only the launch extra, so a help page opened this way has no expand id and a top flag
     * of false. When hasAnim is true, mContext must be an Activity or the cast throws
     * ClassCastException.
     */
    public static void launchActivity(Context mContext, int launch, boolean hasAnim) {
        Intent intent = new Intent();
        intent.setClass(mContext, LocalWebActivity.class);
        intent.putExtra("launch", launch);
        if (hasAnim) {
            ((Activity) mContext).overridePendingTransition(R.anim.move_in,R.anim.move_out);
        }
        mContext.startActivity(intent);
    }
}
