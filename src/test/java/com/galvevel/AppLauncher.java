/*
 * Runs the app from its launcher intent through the splash, intro and main screens inside
 * Robolectric with native graphics. On the intro it waits for the language list, picks the second
 * row and presses next. After each step, show prints the visible text of the window's view tree,
 * with list rows numbered and indented, and renders the decor view into a PNG. The server is
 * started once before the test runs.
 */
package com.galvevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from its launcher intent against the server stand-in,
 * prints what each screen shows and saves a picture of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = TestSupport.start(launcher);
        // Runs 2.4 seconds of looper time so the splash screen's timers fire before it is captured
        // and the next activity is taken.
        TestSupport.idleFor(2400);
        show(splash, "splash");
        Activity intro = TestSupport.next(splash);
        RecyclerView languages = intro.findViewById(R.id.recyclerLang);
        // Row index 1 is clicked next, so this waits up to 20 seconds for at least two language
        // rows to be laid out.
        TestSupport.idleUntil(() -> languages.getChildCount() > 1, 20000);
        languages.getChildAt(1).performClick();
        // A short idle lets the click's effects draw before the intro is captured.
        TestSupport.idleFor(100);
        show(intro, "intro");
        intro.findViewById(R.id.btnNext).performClick();
        Activity main = TestSupport.next(intro);
        TestSupport.idleFor(500);
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; the result is ignored because the directory may
        // already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }

    private static void print(View view, String indent) {
        // Hidden views and their whole subtrees are skipped, so only what is on screen is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children of a RecyclerView are its rows: each gets a numbered heading and its text
            // moves two spaces further in. For example, a TextView in row 1 of a list printed at
            // indent "  " comes out with four spaces. Other groups keep the same indent.
            boolean list = view instanceof RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (list) {
                    System.out.println(indent + "row " + i + ":");
                }
                print(((ViewGroup) view).getChildAt(i), list ? indent + "  " : indent);
            }
        }
    }
}
