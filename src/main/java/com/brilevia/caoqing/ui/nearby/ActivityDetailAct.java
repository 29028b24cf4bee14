/*
 * Shows one nearby event: the serialized Activity passed in the "bean" extra supplies the id,
 * title, content, link and like list, and the link is loaded in a WebView. Join, like and share
 * buttons act on that event. Join and like send a logged-out user to the login screen instead. The
 * page can call back into the app through a JavaScript bridge named "jump" to open the creator's
 * profile, open the comment screen, or join the group chat. When the comment screen returns result
 * code 1, the page reloads. Links on the event's own host stay in the WebView, and other http
 * links open in an outside app.
 */
package com.brilevia.caoqing.ui.nearby;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.login;

import java.util.List;
import java.util.Locale;

import retrofit.Response;

public class ActivityDetailAct extends BaseActivity {
    private WebView webView;
    private Handler mHandler = new Handler();
    private Context context;
    /**
     * Keeps the last JsResult passed to onJsAlert; that result has already been confirmed when it
     * is stored.
     */
    private JsResult result1;
    private String url;
    /**
     * Set only by the handler below: true after it loads a URL for what 200, false after it loads
     * the error page. onKeyDown uses it to decide whether back walks the web history.
     */
    private boolean success = false;
    /**
     * Only read by the handler's log line.
     */
    private int code = -1;

    ImageView ivLike;
    TextView tvJoin;
    String user_id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up views by id.
        setContentView(R.layout.nearby_activitydetail);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);

        init();

    }

    String type;

    @SuppressLint("JavascriptInterface")
    private void init() {
        ivLike = (ImageView) findViewById(R.id.iv_like);
        tvJoin = (TextView) findViewById(R.id.tv_join);
        ivLike.setImageResource(R.drawable.activity_list_unlike);
        // The join click runs only after init has returned, so id, title, link, bean and context
        // are already assigned when it reads them.
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyPreference.getInstance(getApplication()).isLogin()) {
                    Intent intent = new Intent(
                            getApplicationContext(),
                            login.class);
                    startActivity(intent);
                } else {
                    showLoadingDialog();
                    ChumiUtils.joinGroupChat(context,
                            id,
                            title,
                            link,
                            bean.getCover());
                }
            }
        });

        user_id = MyPreference.getInstance(context).getUid();

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // A caller must put an Activity under "bean"; every field below is read from it, so a
        // missing extra fails here.
        bean = (Activity) intent.getSerializableExtra("bean");
        id = bean.get_id();
        title = bean.getTitle();
        content = bean.getContent();
        link = bean.getLink();
        String userPhoto = bean.get_creator().getUserPhoto();
        if (userPhoto != null && !"".endsWith(userPhoto)) {
        }
        // url is taken only from a non-empty link; otherwise it keeps its previous value, which is
        // null on a fresh instance.
        if (!("".equals(bean.getLink())) && bean.getLink() != null)
            url = bean.getLink();


        // The heart starts filled when the stored uid appears anywhere in likesUid. The loop does
        // not stop at a match, so a repeated uid just sets the same state again.
        if (MyPreference.getInstance(context).isLogin()) {
            for (int i = 0; i < bean.getLikesUid().length; i++) {
                if (MyPreference.getInstance(context).getUid().equals(bean.getLikesUid()[i])) {
                    ivLike.setImageResource(R.drawable.activity_list_like);
                    isLike = true;
                }
            }
        }

        // Destroys the WebView before finishing, so nothing on the page keeps running during the
        // exit.
        findViewById(R.id.main_campaign_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.destroy();
                finish();
            }
        });

        // The icon and isLike flip at once, before the request is sent. The request sends the
        // stored user name and the event id, and it carries no liked or unliked state. If the
        // server answers with an error, the icon stays as toggled and only a toast is shown.
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyPreference.getInstance(context).isLogin()) {
                    Intent intent = new Intent(context, login.class);
                    context.startActivity(intent);
                    return;
                }
                if (!isLike) {
                    ivLike.setImageResource(R.drawable.activity_list_like);
                    isLike = true;
                } else {
                    ivLike.setImageResource(R.drawable.activity_list_unlike);
                    isLike = false;
                }
                API.get(context)
                        .getRetrofitService()
                        .like(MyPreference.getInstance(context).getName(), bean.get_id())
                        .enqueue(new retrofit.Callback<List<com.brilevia.caoqing.models.Message>>() {

                            @Override
                            public void onResponse(Response<List<com.brilevia.caoqing.models.Message>> response) {
                                // Only a non-empty body whose first message has status "error"
                                // produces a toast; any other reply is silent.
                                if (response.body() != null && response.body().size() > 0 && "error".equals(response.body().get(0).getStatus())) {
                                    // context is this activity, which extends BaseActivity, so the
                                    // first branch is the one taken.
                                    if (context instanceof BaseActivity) {
                                        ((BaseActivity) context).showToast(response.body().get(0).getMessage());
                                    } else {
                                        ((MainTabActivity) context).showToast(response.body().get(0).getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).showToast("Join failed!" + t.getLocalizedMessage());
                                } else {
                                    ((MainTabActivity) context).showToast("Join failed!" + t.getLocalizedMessage());
                                }

                            }
                        });

            }
        });

        // Assigned here, after the listeners above are created; they read context only when
        // clicked.
        context = this;

        webView = (WebView) findViewById(R.id.fu_webview);
        webView.getSettings().setDatabaseEnabled(true);

        // Geolocation permission data goes under the app's private "database" directory.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // 启用或禁用 webview 访问文件数据
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network instead of the HTTP cache, so a reload shows the server's
        // current page, for example after a comment.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 让JavaScript自动打开窗口，默认false
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        // 设置在没有任何用户交互的情况下是否可以播放媒体资源（比如视频，音频），默认需要用户手势去触发
        webView.addJavascriptInterface(new ShopJavaScriptInterface(), "jump");
        webView.requestFocus();

        // setMixedContentMode exists only from API 21, so the check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= 21) {// 判断当前系统版本
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never navigates on its own. A non-http URL,
                // or an http URL ending in "apk", is dropped. A URL on the same host as url is
                // loaded here. Any other host is handed to ACTION_VIEW.
                if (url.startsWith("http")) {
                    // The check is a plain case-sensitive suffix test on the whole URL, so
                    // "...apk?x=1" is not caught while anything ending in the letters apk is.
                    if (!url.endsWith("apk")) {
                        // only the event's own site stays in this view, which has the "jump" bridge
                        if (Uri.parse(url).getHost() != null
                                && Uri.parse(url).getHost().equals(Uri.parse(ActivityDetailAct.this.url).getHost()))
                            view.loadUrl(url);
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The dialog cannot be cancelled, so the user must choose Allow or Deny. The last
                // invoke argument is false, so the choice is not retained for later requests.
                new AlertDialog.Builder(ActivityDetailAct.this)
                        .setMessage(origin + " wants to use your location.")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).setCancelable(false).show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Alerts are confirmed at once without showing anything; returning true tells the
                // WebView the alert is handled.
                result1 = result;
                result.confirm();
                return true;

            }

        });

        // 传递URL到webView中
        webView.loadUrl(url);

    }

    boolean isLike = false;

    /**
     * Its methods are called from page script as jump.jump(id) and jump.grouchat(). A
     * JavascriptInterface method runs on a WebView thread, not the UI thread.
     */
    final class ShopJavaScriptInterface {

        /**
         * Checks login first. An empty id then opens the event creator's profile. Any other id
         * opens the comment screen, which also accepts "id=title" and shows the title.
         */
        @JavascriptInterface
        public void jump(String id) {

            if (!MyPreference.getInstance(getApplication()).isLogin()) {
                Intent intent = new Intent(
                        getApplicationContext(),
                        login.class);
                startActivity(intent);
                return;
            }

            if (id.isEmpty()) {
                Intent intent = new Intent(
                        getApplicationContext(),
                        PeopleDetailAct.class);
                intent.putExtra("uid", bean.get_creator().get_id());

                startActivity(intent);
                return;
            }
            Intent intent = new Intent(
                    ActivityDetailAct.this,
                    ActivityDetailCommentAct.class);
            intent.putExtra("id", id);
            // Request code 1 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 1);

        }

        @JavascriptInterface
        public void grouchat() {
            showLoadingDialog();
            ChumiUtils.joinGroupChat(context,
                    id,
                    title,
                    link,
                    bean.getCover());


        }

    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Returns true when the locale's language code ends in "zh", as it does for Chinese
        // locales.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Description:刷新按钮点击事件
     *
     * @param view
     */
    public void refresh(View view) {
        // Reloads whatever page the WebView is on now; it does nothing when the WebView has no URL
        // yet.
        if (!"".equals(webView.getUrl()) && webView.getUrl() != null) {
            webView.loadUrl(webView.getUrl());
        }
    }

    /**
     * 返回点击事件
     */
    @Override
    public void back(View view) {
        finish();
    }

    public void share(View view) {
        // The last argument is true only when the event has a non-empty link.
        ChumiUtils.shareURL(this, title, content, id, true, bean.getLink() != null && !bean.getLink().isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment screen sets result 1 only after a successful post, so the reload of url
        // shows the new comment.
        if (requestCode == 1 & resultCode == 1) {
            webView.loadUrl(url);
        }
    }

    Activity bean;
    String id;
    String title;
    String content;
    String link;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history only when there is history and success is true; otherwise it
        // finishes the screen. The back key is consumed in both cases, and other keys return
        // false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack() && success) {
                webView.goBack();
            } else {
                finish();
                return true;
            }
            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one; onResume resumes them.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Log.i("5555", "code===" + code);
            // For what 200, msg.obj must hold the URL to load and success becomes true. Any other
            // what shows the bundled error page and clears success.
            if (msg.what == 200) {

                webView.loadUrl(msg.obj.toString());
                success = true;
            } else {
                webView.loadUrl("file:///android_asset/html/error.html");

                success = false;

            }

        }

    };

}
