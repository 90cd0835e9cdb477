/*
 * Robolectric tests of the sign-in route. Without a saved token, Login2Activity starts
 * AuthActivity for result with request code 1. It then opens MainActivity on RESULT_OK, finishes
 * alone on cancel, and skips sign-in when a token is already saved. AuthActivity loads VK's OAuth
 * authorize page in its WebView. Its WebViewClient, when given the redirect page, saves the token
 * and user id, returns OK and finishes. Any other URL is loaded in the view and nothing is saved.
 */
package edu.cmu.VK_Voice_Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Start and route, sign in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * VK returns the token in the URL fragment. From this one the test expects token "abc" and
     * user id "42".
     */
    private static final String REDIRECT =
            "https://oauth.vk.com/blank.html#access_token=abc&expires_in=0&user_id=42";

    /**
     * Kept so each test can check whether the activity finished.
     */
    private Login2Activity activity;

    private ShadowActivity launch() {
        // setup() runs onCreate through resume, which is where the routing happens.
        activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        return shadowOf(activity);
    }

    @Test
    public void withoutTokenSignsInAndOpensMainOnOk() {
        ShadowActivity login = launch();
        ShadowActivity.IntentForResult auth = login.getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals(1, auth.requestCode);

        // The result carries no data intent, so Login2Activity acts on the result code alone.
        login.receiveResult(auth.intent, Activity.RESULT_OK, null);

        assertEquals(MainActivity.class.getName(),
                login.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledSignInFinishes() {
        ShadowActivity login = launch();
        ShadowActivity.IntentForResult auth = login.getNextStartedActivityForResult();
        // Clears the started activities so that the null check below sees only what starts after
        // the cancel.
        login.clearNextStartedActivities();

        login.receiveResult(auth.intent, Activity.RESULT_CANCELED, null);

        assertNull(login.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedTokenOpensMain() {
        // With a token saved before launch, the activity takes the branch that skips sign-in.
        new VK().saveToken("abc", "42", RuntimeEnvironment.getApplication());

        ShadowActivity login = launch();

        Intent main = login.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redirectWithTokenSavesTokenAndUserId() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ShadowWebView page = shadowOf(auth.webView);
        assertTrue(page.getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));

        // The redirect is handed straight to the client, as the WebView would do when navigation
        // to it begins.
        page.getWebViewClient().shouldOverrideUrlLoading(auth.webView, REDIRECT);

        assertEquals("abc", new VK().getToken(auth).getToken());
        // The user id is stored in "myPrefs" under this key, apart from the token that VK.getToken
        // reads.
        assertEquals("42", auth.getSharedPreferences("myPrefs", 0)
                .getString("user id shared preferences", null));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void pageWithoutTokenSavesNothing() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // A VK page with no access_token in its URL.
        String login = "https://login.vk.com/?act=login";

        shadowOf(auth.webView).getWebViewClient().shouldOverrideUrlLoading(auth.webView, login);

        // Calling the client directly loads nothing by itself, so this URL being the last one
        // loaded shows the client loaded it into the view.
        assertEquals(login, shadowOf(auth.webView).getLastLoadedUrl());
        assertFalse(new VK().checkToken(auth));
        assertFalse(auth.isFinishing());
    }
}
