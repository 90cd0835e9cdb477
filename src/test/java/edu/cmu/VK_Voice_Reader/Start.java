/*
 * A walk through the app's screens, starting from the launch intent in the manifest. Each screen
 * is built with the intent that started it. The walk prints the screen's name and a depth-first
 * listing of its content, then follows the activity that screen started next, stopping when none
 * was started or after three screens. show prints the URL for web views, the text for text views,
 * and the resource name for images, and descends into every other view group.
 */
package edu.cmu.VK_Voice_Reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, the host here, opens the app as Android's launcher would, through the
 * manifest's launcher activity, and prints each screen that opens and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of three keeps two screens that start each other from looping forever.
        for (int screens = 0; intent != null && screens < 3; screens++) {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Passing the intent lets each screen see the extras the previous one put in it.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            // android.R.id.content is the container that holds the layout from setContentView.
            show(activity.getWindow().getDecorView().findViewById(android.R.id.content));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(View view) {
        // WebView is itself a ViewGroup, so it must be tested before the ViewGroup branch, or its
        // children would be walked instead of its URL being printed.
        if (view instanceof WebView) {
            System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            // Buttons are TextViews, so both buttons and plain labels are printed here as
            // "button".
            System.out.println("  button: " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  image: " + view.getResources().getResourceEntryName(image));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
