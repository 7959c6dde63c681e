package me.halloween.sticker;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends android.support.v7.app.AppCompatActivity{
	 
	   private WebView webView;
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
	      setContentView(R.layout.web_activity);
	      webView = findViewById(R.id.webView1);
	      webView.getSettings().setJavaScriptEnabled(true);
	      webView.setWebViewClient(new UrlOpeningClient());
	      webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	      webView.loadUrl("http://stickers.example/p/privacy-policy-facebook-ads-privacy.html");
	   }
	   /**
	    * Loads every followed link inside this same WebView. Returning true stops the system from
	    * handing the link to another app.
	    */
	   private class UrlOpeningClient extends WebViewClient { 
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		}
	}
