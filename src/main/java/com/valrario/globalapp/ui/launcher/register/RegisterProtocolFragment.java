/*
 * Shows the service agreement in a WebView, loading one page for a Chinese locale and another for
 * every other locale. initView wires the title bar's back action and finds the WebView. initData
 * configures the WebView and starts the load.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.ui.base.fragment.BaseFragment;

public class RegisterProtocolFragment extends BaseFragment {
    private WebView mWebview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout params are not applied
        // to the root view.
        mRootView = inflater.inflate(R.layout.register_protocol_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is recognised only by its simple class name. Inside "ProtocolActivity"
                // the fragment is popped and the activity is finished as well. Any other host only
                // pops the fragment.
                if ("ProtocolActivity".equals(getActivity().getClass().getSimpleName())) {
                    popFragment();
                    getActivity().finish();
                } else {
                    popFragment();
                }

            }
        });

        mWebview = (WebView) mRootView.findViewById(R.id.pro_webview);

    }

    @Override
    protected void initData() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        // English and any other non-Chinese locale load the same page, because both remaining
        // branches pass the same address.
        if (LocaleUtils.isChinese(getActivity())) {
            mWebview.loadUrl("https://www.vendor.example/htm/app/protocol.html");
        } else if (LocaleUtils.isEnglish(getActivity())) {
            mWebview.loadUrl("https://app.vendor.example/globalapp/protocol_en.html");
        } else {
            mWebview.loadUrl("https://app.vendor.example/globalapp/protocol_en.html");
        }
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the user follows is loaded in this same WebView. Returning true marks
                // the navigation as handled here instead of passing it to another app.
                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error opens a dialog with the WebView's error description after a fixed
                // prefix, such as "Oh no! " followed by that description.
                DialogBuilder adb = new DialogBuilder(mWeakActivity.get());
                adb.setMessage("Oh no! " + description);
                adb.create().show();
            }
        });

    }


}
