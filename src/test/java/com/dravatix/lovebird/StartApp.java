/*
 * Walks the launch chain activity by activity through AppTest's launch, next and waitFor, stopping
 * at the first screen that starts nothing within 5 seconds. After a 2-second settle, collectTexts
 * walks the visible view tree. Native graphics mode lets the decor view draw real pixels into the
 * bitmap.
 */
package com.dravatix.lovebird;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravatix.lovebird.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user does, under Robolectric: launches the manifest's launcher activity,
 * follows the screens it opens, prints the screen that shows with its visible texts and saves a
 * picture of it to target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        while (true) {
            // Copied to an effectively final local so the lambda can read it.
            Activity current = screen;
            waitFor(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null, 5);
            // Ends the walk when the current screen has started no further activity within the
            // wait.
            if (Shadows.shadowOf(current).peekNextStartedActivity() == null)
                break;
            screen = next(current, 1);
        }
        // The condition is never true, so this simply lets the final screen run for the full 2
        // seconds.
        waitFor(() -> false, 2);

        List<String> texts = new ArrayList<>();
        View root = screen.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts)
            System.out.println("  " + text);

        // Falls back to 1080 by 1920 when the decor view has no measured size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are not shown are skipped along with their whole subtree.
        if (!view.isShown())
            return;
        // Empty texts are skipped; buttons and edit fields count, being TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
