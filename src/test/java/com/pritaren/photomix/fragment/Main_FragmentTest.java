/*
 * The trim rule itself lives in MainActivityTest.assertTrimKeepsShape and is applied here to
 * Main_Fragment's trim.
 */
package com.pritaren.photomix.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.pritaren.photomix.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules under the editor fragment: its copy of trim, and sideblur's fallbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main_FragmentTest {

    @Test
    public void trimKeepsWholeShape() {
        MainActivityTest.assertTrimKeepsShape(Main_Fragment::trim);
    }

    @Test
    public void sideblurGivesNothingBeforeAnyCropAndTheImageItselfAtRadiusZero() {
        Main_Fragment fragment = new Main_Fragment();
        assertNull(fragment.sideblur(null, 30));
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // assertSame checks identity: at radius 0 sideblur must hand back the very bitmap it got,
        // not a copy.
        assertSame(image, fragment.sideblur(image, 0));
    }
}
