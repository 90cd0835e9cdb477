/*
 * Opens the VK OAuth authorization page in a WebView and keeps every navigation inside that view.
 * When a URL carries an access token, the token and user id are cut out of it and handed to
 * VK.saveToken. The activity then reports RESULT_OK to its caller and finishes, so the caller can
 * treat RESULT_OK as "token stored".
 */
package edu.cmu.VK_Voice_Reader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthActivity extends Activity {

    String token, userId;
    WebView webView;
    VK vk;
    SharedPreferences sPref;
    final String TOKEN_SHARED_PREFERENCES = "token shared preferences";
    final String USER_ID_SHARED_PREFERENCES = "user id shared preferences";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        vk = new VK();
        String urlToLoad = "https://oauth.vk.com/authorize?client_id=YOUR_CLIENT_ID&scope=wall,offline,messages&redirect_uri=oauth.vk.com/blank.html&display=mobile&v=5.24&response_type=token";
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new HelloWebViewClient());
        webView.loadUrl(urlToLoad);
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The redirect URL carries the access token, so it is not logged
            if(!url.contains("access_token")) {
                Log.d("myLogs", "should=" + url);
            }
            view.loadUrl(url);
            if(url.contains("access_token")) {
                // Example: for "...#access_token=abc&expires_in=0&user_id=7", i finds
                // "access_token=" and i + 13 skips its 13 characters, so the token is "abc", read
                // up to the first '&' in the whole URL. The user id "7" is everything after the
                // 8-character "user_id=", so it must be the last parameter.
                int i = url.indexOf("access_token=");
                int e = url.indexOf("&");
                int j = url.indexOf("user_id=");
                String stringToken = url.substring(i + 13, e);
                String stringUserId = url.substring(j + 8);
                vk.saveToken(stringToken, stringUserId, getApplicationContext());
                setResult(RESULT_OK);
                finish();
            }
            // Returning true tells the WebView this client already handled the navigation.
            return true;
        }
    }
}
