/*
 * Waits with Host.pump until SharedPref holds the more-apps reply, so the dump shows the screen
 * after the campaigns arrived. The server is stopped in finally, even when building, printing or
 * drawing throws.
 */
package com.pritaren.photomix;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaren.photomix.data.SharedPref;
import com.pritaren.photomix.global.ConstantData;

import moreapps.MoreAppsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric: the device's part, the more-apps stand-in on a free localhost
 * port, then TestActivity; prints what the screen shows and writes it to target/screen.png.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.grantPermissions();
        Host.prepare();
        // The path is relative to the working directory, so the test must run from the project
        // root, as mvn does.
        MoreAppsServer server = new MoreAppsServer(new File("stubs/server/campaigns.json"));
        ConstantData.BASE_URL = server.baseUrl();
        try {
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            // The pump's result is not checked, so the dump goes on either way and then prints
            // whatever cache there is.
            Host.pump(() -> !SharedPref.getDATA().isEmpty());
            View screen = activity.getWindow().getDecorView();
            System.out.println("The screen shows:");
            print(screen);
            System.out.println("More-apps cache: " + SharedPref.getDATA());
            // FileOutputStream needs the target folder to exist already.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                Host.draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the views depth first. An invisible or gone view is skipped with its whole subtree,
     * and any TextView subclass, such as a Button, prints its text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
