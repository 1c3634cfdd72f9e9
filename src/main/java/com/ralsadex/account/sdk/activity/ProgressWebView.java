/*
 * Lays a 2dp horizontal ProgressBar over a WebView and keeps it at the top of the visible area
 * while the page scrolls. The bar is a package-visible field, and the view installs a
 * WebChromeHandler built around itself.
 */
package com.ralsadex.account.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralsadex.account.sdk.util.DisplayUtil;

/**
 * 进度条与webview一起使用<br>
 */
public class ProgressWebView extends WebView {

    ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);

        progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 2), 0, 0);
        progressBar.setLayoutParams(ll);
        progressBar.setBackgroundColor(Color.WHITE);
        addView(progressBar);

        setWebChromeClient(new WebChromeHandler(this));
    }

    /**
     * WebView places its children at absolute coordinates, so the bar's x and y move to the new
     * scroll offset. For example, scrolling to t=300 places the bar at y=300, the top edge of what
     * is visible.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        if (lp instanceof AbsoluteLayout.LayoutParams) {
            ((AbsoluteLayout.LayoutParams) lp).x = l;
            ((AbsoluteLayout.LayoutParams) lp).y = t;
            progressBar.setLayoutParams(lp);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
