/*
 * Shows a fixed introduction page in a WebView with JavaScript and built-in zoom enabled. initView
 * binds the back button and the WebView. initData then loads the page and installs a client that
 * keeps followed links inside the same view and shows a toast when loading fails.
 */
package com.valrario.globalapp.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

/**简介网页 */
public class SynopsisFragment extends BaseHttpFragment {

    private WebView mWebview;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.synopsis_layout_fragment, container, false);
        return mRootView;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        mTopTitleView.setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
                LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
            }
        });
        mWebview = (WebView)mRootView.findViewById(R.id.synopsis_webview);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        
        mWebview.loadUrl("https://www.vendor.example/htm/app/intro.html");
        
        mWebview.setWebViewClient(new WebViewClient() {

            // Loading the link in this view and returning true keeps navigation inside the
            // fragment instead of handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

             @Override
             public void onReceivedError(WebView view, int errorCode, String description,
                     String failingUrl) {
                 // Shows the system's error description in a toast; the page is not reloaded.
                 ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
                 builder.setMessage("Oh no! " + description);
                 builder.build().show();

             }

        });
    }

}
