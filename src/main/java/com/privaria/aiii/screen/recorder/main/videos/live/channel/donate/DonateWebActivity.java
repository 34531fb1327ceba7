/*
 * Shows a web page in a bare full-screen WebView titled by the caller; start packs the URL, title
 * and source into extras, and onCreate reads back the URL and title.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.channel.donate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a streamer's donation page (a web page of the channel server). */
public class DonateWebActivity extends Activity {

    /**
     * from travels as an extra; onCreate here reads only url and title.
     */
    public static void start(Context context, String url, String title, String from) {
        context.startActivity(new Intent(context, DonateWebActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("from", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
