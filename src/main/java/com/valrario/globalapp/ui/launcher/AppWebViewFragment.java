/*
 * Shows a web page inside a fragment, under the title bar. The url and a type code travel in the
 * fragment arguments and are read back when the view is created. initView wires the back button
 * and finds the WebView. initData needs that WebView: it sets the title, may replace the url by
 * type, enables JavaScript and zoom, loads the page and keeps followed links inside the same view.
 */
package com.valrario.globalapp.ui.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

public class AppWebViewFragment extends BaseHttpFragment {

    private WebView mWebview;
    private String mUrl;
    private int mType;
    /**
     * Type code that setTitle maps to a fixed title and a url, both taken from string resources.
     */
    public final static int ACKNOWLEDGE_BIKE = 100;

    public AppWebViewFragment() {
    }

    public AppWebViewFragment(int type){
        this(null,type);
    }

    /** The url and type are kept in the arguments, so a recreated page reads them back in onCreateView. */
    public AppWebViewFragment(String url,int type) {
        mUrl = url;
        mType = type;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reading the arguments back restores both fields when the framework recreates the
        // fragment through the empty constructor, which sets neither.
        mUrl = getArguments().getString("url");
        mType = getArguments().getInt("type");
        mRootView = inflater.inflate(R.layout.synopsis_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
                LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
            }
        });
        mWebview = (WebView) mRootView.findViewById(R.id.synopsis_webview);
    }

    @Override
    protected void initData() {

        // Must run before loadUrl below: for ACKNOWLEDGE_BIKE it overwrites mUrl, so a page built
        // with the one-argument constructor gets a url instead of null.
        setTitle(mType);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        mWebview.loadUrl(mUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this same view and returning true keeps every followed link
                // inside the fragment rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
                builder.setMessage("Oh no! " + description);
                builder.build().show();
            }


        });
    }

    /**
     * Any type other than ACKNOWLEDGE_BIKE leaves both the title and mUrl as they were.
     */
    private void setTitle(int type){
        switch (type){
            case ACKNOWLEDGE_BIKE:
                mTopTitleView.setTitle(getResources().getString(R.string.to_acknowledged_700bike));
                mUrl = getResources().getString(R.string.acknowledged_700bike_url);
                break;
        }
    }


}
