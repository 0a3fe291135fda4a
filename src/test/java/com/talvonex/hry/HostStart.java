/*
 * The test method resolves the Activity class by reflection from a system property and fills an
 * Intent with string extras. ScreenRule then starts the Activity and waits for its requests. The
 * decor view is read twice: print walks it for visible texts, and it is drawn into a bitmap
 * written as PNG.
 */
package com.talvonex.hry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric as its Android host: opens the Activity named by
 * -Dscreen (under com.talvonex.hry) with -Dextras=name=value,..., while the stubs/ backend runs,
 * then prints the texts that the screen shows and saves the window as -Dpng (screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    @Rule
    public ScreenRule screens = new ScreenRule();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Without -Dscreen the name ends in "null", so Class.forName throws and the run fails.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("com.talvonex.hry." + System.getProperty("screen"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String extra : System.getProperty("extras", "").split(",")) {
            // Only entries with '=' count, split at the first '='. "id=7=a" gives name "id" and
            // value "7=a". Values stay strings, and a value cannot contain a comma.
            if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        Activity activity = screens.start(screen, intent);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getName());
        print(root);
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the
        // drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view) {
        // A view that is not visible skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so texts print in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
