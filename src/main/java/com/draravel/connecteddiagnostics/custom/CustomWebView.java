/*
 * A WebView whose constructors and overrides all pass straight through to WebView, so it renders
 * and scrolls exactly like WebView.
 */
package com.draravel.connecteddiagnostics.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }
    
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * WebView declares the scroll-range methods protected; overriding them as public lets other
     * classes read the ranges, which are still WebView's own values.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }
    
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
    
    @Override
    public void setWebViewClient(WebViewClient client) {
    	super.setWebViewClient(client);
    }

}
