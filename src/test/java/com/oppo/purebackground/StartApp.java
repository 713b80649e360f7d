/*
 * Sets up the phone with StandInPhone.fromDataFile, then opens the activity named by the activity
 * system property, PurebackgroundTopActivity by default. It waits for the screen to settle, prints
 * the screen's text and saves a PNG under target. Native graphics mode makes drawing produce real
 * pixels, and the qualifiers fix a 360 by 760 dp window.
 */
package com.oppo.purebackground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import phone.StandInPhone;

/**
 * The start, not a test: does the phone's part and opens one screen.
 * mvn -q test -Dtest=StartApp [-Dactivity=Purebackground_Main_Activity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInPhone.fromDataFile();
        String name = System.getProperty("activity", "PurebackgroundTopActivity");
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.oppo.purebackground." + name).asSubclass(Activity.class)).setup().get();
        View window = activity.getWindow().getDecorView();

        String screen = "";
        // Stops after 10 identical snapshots in a row or after 200 rounds; each round advances the
        // looper clock 50 ms and sleeps 50 ms so app threads can finish, and any change resets
        // calm to 0.
        for (int calm = 0, tries = 0; calm < 10 && tries < 200; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            String now = rows(window, new StringBuilder()).toString();
            calm = now.equals(screen) ? calm + 1 : 0;
            screen = now;
        }
        System.out.println("== " + name + "\n" + screen);

        // The bitmap is sized to the decor view as laid out under the configured qualifiers, then
        // the view is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String png = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** The visible text of the screen: one line per list row, one per view outside lists. */
    private static StringBuilder rows(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        // A list prints one indented line per attached child, so only rows laid out on screen
        // appear.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                out.append("  | ").append(text(list.getChildAt(i), new StringBuilder()).toString().trim()).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof Checkable || view instanceof TextView && ((TextView) view).length() > 0) {
            // A checkable TextView prints even without text, so its [on] or [off] mark still
            // shows.
            out.append(text(view, new StringBuilder()).toString().trim()).append('\n');
        }
        return out;
    }

    private static StringBuilder text(View view, StringBuilder out) {
        // isShown also requires every ancestor to be visible; each text is followed by two spaces,
        // which the caller trims.
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append(view instanceof Checkable
                    ? (((Checkable) view).isChecked() ? " [on]" : " [off]") : "").append("  ");
        }
        return out;
    }
}
