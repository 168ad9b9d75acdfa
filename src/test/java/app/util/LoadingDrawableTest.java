/*
 * Checks the frames LoadingDrawable builds for each size: the bitmap sizes, the frame count and
 * duration, and which of four dots is highlighted in each frame, judged by the alpha at each dot's
 * centre. A second test checks that on an xhdpi screen the frames are bitmaps of scaled pixel size
 * that are also shown at that size.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingDrawableTest {

    /**
     * The expected width and height for each size, indexed by the size constant itself.
     */
    private static final int[][] SIZES = {{54, 12}, {90, 20}, {180, 40}};
    // the highlighted dot goes there and back over the four dots
    private static final int[] HIGHLIGHT = {0, 1, 2, 3, 2, 1};

    @Test
    public void framesHaveTheSizesDimensAndMoveTheHighlight() {
        assertEquals(54, new LoadingDrawable(RuntimeEnvironment.getApplication()).getMinimumWidth());
        // Each size is built with 100 ms frames, which the duration check below matches.
        for (int size = LoadingDrawable.SIZE_SMALL; size <= LoadingDrawable.SIZE_LARGE; size++) {
            LoadingDrawable drawable = new LoadingDrawable(RuntimeEnvironment.getApplication(),
                    size, 0, 0, 100);
            int width = SIZES[size][0];
            int height = SIZES[size][1];
            assertEquals(width, drawable.getMinimumWidth());
            assertEquals(height, drawable.getMinimumHeight());
            assertEquals(6, drawable.getNumberOfFrames());
            // Dots are spaced by a ninth of the width; for width 54 the space is 6, so the dot
            // centres sit at x = 9, 21, 33 and 45, at half the height.
            int space = width / 9;
            for (int frame = 0; frame < 6; frame++) {
                Bitmap bitmap = ((BitmapDrawable) drawable.getFrame(frame)).getBitmap();
                assertEquals(width, bitmap.getWidth());
                assertEquals(height, bitmap.getHeight());
                assertEquals(100, drawable.getDuration(frame));
                for (int dot = 0; dot < 4; dot++) {
                    // An alpha above 0x60 marks the highlighted dot, and every other dot must be
                    // fainter.
                    int alpha = Color.alpha(bitmap.getPixel(space * 3 / 2 + 2 * space * dot, height / 2));
                    assertTrue("size " + size + " frame " + frame + " dot " + dot,
                            (dot == HIGHLIGHT[frame]) == (alpha > 0x60));
                }
            }
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void framesKeepTheirPixelSizeOnADenseScreen() {
        LoadingDrawable drawable = new LoadingDrawable(RuntimeEnvironment.getApplication());
        BitmapDrawable frame = (BitmapDrawable) drawable.getFrame(0);
        // xhdpi is twice the default density, so the small 54 by 12 frame becomes a 108 by 24
        // bitmap, and its intrinsic size stays 108 by 24, so it is not scaled a second time.
        assertEquals(108, frame.getBitmap().getWidth());
        assertEquals(108, frame.getIntrinsicWidth());
        assertEquals(24, frame.getIntrinsicHeight());
    }
}
