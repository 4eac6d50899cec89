/*
 * Starts the backend server and builds SplashActivity, then lets the paused main looper advance
 * two seconds of clock so work the splash delays runs. It takes the intent the splash recorded,
 * loads the activity class named in that intent and builds it with the same intent. It then walks
 * the new window's view tree and prints each visible text view and spinner selection.
 */
package com.talmedor.mercz.merchandising.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.common.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/**
 * The start: Robolectric hosts the app. Launches SplashActivity with the backend stand-in running, lets the splash
 * time pass, opens the screen it leads to and prints that screen with what it shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * The cast of the class loaded by name to Class<? extends Activity> cannot be checked, hence
     * the suppression.
     */
    @SuppressWarnings("unchecked")
    @Test public void start() throws Exception {
        BackendServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's paused looper only runs delayed posts once its clock is moved, so a start
        // the splash delays by up to two seconds has happened before the next line reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null when the splash started nothing in that window; the next line then ends the test
        // with an exception.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Looking the class up from the component means whichever screen the splash chose is
        // built, with that intent's extras.
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * An invisible view returns at once, so its whole subtree is skipped; the indent is passed
     * down unchanged, so depth is not shown.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof android.widget.Spinner) {
            System.out.println(indent + "Spinner: " + ((android.widget.Spinner) view).getSelectedItem());
        }
        // A Spinner is a ViewGroup; its children are not walked because its selection was already
        // printed above.
        if (view instanceof ViewGroup && !(view instanceof android.widget.Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
