/*
 * Shows the page at Global.infoUrl in a WebView placed in a layout that is inflated once and
 * reused. Each onCreateView creates a fresh WebView and adds it to that layout. closeWebView
 * blanks the page and empties the layout, so the next call starts from an empty layout.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class InfoFragment extends Fragment {

    LinearLayout infoLayout;
    WebView infoWebView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(view == null) {
            view = inflater.inflate(R.layout.info_frame, container, false);
            infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
        }

        infoWebView = new WebView(view.getContext());
        infoWebView.getSettings().setJavaScriptEnabled(true);
        // Links clicked in the page load inside this WebView instead of opening another app.
        infoWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return false;
            }
        });
        // Global.infoUrl is set from the server reply in LoginLogoutTask.
        infoWebView.loadUrl(Global.infoUrl);
        infoLayout.addView(infoWebView);


        return view;
    }

    public void closeWebView(){
        if(infoWebView != null) {
            infoWebView.loadUrl("about:blank");
        }
        // Requires that onCreateView has run, since infoLayout is only assigned there.
        infoLayout.removeAllViews();
    }
}
