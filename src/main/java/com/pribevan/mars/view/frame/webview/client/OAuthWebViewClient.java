package com.pribevan.mars.view.frame.webview.client;

import android.net.Uri;
import android.webkit.WebView;

import com.pribevan.mars.twitter.TwitterManager;
import com.pribevan.mars.view.FrameViewFactory;

public class OAuthWebViewClient extends UJWebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
            // Base handling runs first, so type "1" handlers and keyboard hiding still apply.
            super.onPageFinished(view, url);
			// On the Twitter callback URL, the oauth_verifier query value completes the login and
			// the frames close.
			if(url.startsWith(TwitterManager.getInstance().getCallbackUrl())) {
				String cb_oauth_verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				TwitterManager.getInstance().completeLogin(cb_oauth_verifier);
				FrameViewFactory.getInstance().postMessage(0, null);
			}
		}
	}
