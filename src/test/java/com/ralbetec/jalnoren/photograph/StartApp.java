/*
 * Launches the main activity as the app would start and prints the application and activity class
 * names, then the content view tree one view per line, to standard output; it asserts nothing.
 */
package com.ralbetec.jalnoren.photograph;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start: Robolectric creates App, launches the main activity and this
 * prints what the screen holds. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        System.out.println("App: " + RuntimeEnvironment.getApplication().getClass().getName());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Activity: " + activity.getClass().getName());
        // One second for the start's work on other threads (images, requests) to arrive.
        for (int i = 0; i < 50; i++) {
            // Idling between sleeps lets results posted from other threads reach the views before
            // the tree is printed.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    /**
     * Each line holds the simple class name, the id's entry name when the id is set and resolves,
     * a TextView's text, and a hidden mark for a view that is not visible. Children follow, two
     * spaces further in.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry throws NotFoundException; the view is then printed
                // without a name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(" (hidden)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
