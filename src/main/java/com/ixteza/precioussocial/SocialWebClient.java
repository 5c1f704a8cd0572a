/*
 * Watches a WebView's navigation, logging page starts, finishes and errors, and catches redirects
 * to three custom-scheme callback URLs used for social sign-in. A matched URL is passed in full to
 * the matching provider's processAuthorisation, then the login is flagged as authorised and the
 * native web view is closed. All logging goes through PreciousLog.e at INFO level under the shared
 * WebAuth log tag.
 */
package com.ixteza.precioussocial;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousWebBrowser;

public class SocialWebClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "onPageFinished: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Logs this client's identity so separate client instances can be told apart in the log.
        PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "SocialWebClient: " + this.toString());
        PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "onPageStarted: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "onReceivedError: " + errorCode + ":" + description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "shouldOverrideUrlLoading " + url);
        // An empty URL skips the matching and is not intercepted, so the WebView loads it as
        // usual.
        if (!url.isEmpty()) {
            // Strip the query part, if any, before comparing with the callback URLs
            int queryStart = url.indexOf('?');
            String extractedUrl = queryStart >= 0 ? url.substring(0, queryStart) : url;
            PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "extracted: " + extractedUrl + ", compare with: callback://twitter/oauth");

            if (extractedUrl.equalsIgnoreCase("callback://twitter/oauth")) {
                Twitter.processAuthorisation(Uri.parse(url));
            } else if (extractedUrl.equalsIgnoreCase("callback://linkedin/oauth")) {
                LinkedIn.processAuthorisation(Uri.parse(url));
            } else if (extractedUrl.equalsIgnoreCase("callback://instagram/oauth")) {
                Instagram.processAuthorisation(Uri.parse(url));
            } else {
                PreciousLog.e(WebAuth.LOG_TAG, PreciousLog.LoggingLevel.INFO, "Doing nothing!");
                // Returning false lets the WebView load any URL that is not a callback.
                return false;
            }

            // The flag is set before the web view is closed, so it is already in place when the
            // close runs.
            PreciousWebBrowser.setDidAuthoriseSocialLogin(true);
            PreciousWebBrowser.nativeWebClosed();
            // Returning true stops the WebView from trying to load the callback URL itself.
            return true;
        }

        return false;
    }
}
