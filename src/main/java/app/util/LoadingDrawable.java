/*
 * Builds a looping four-dot loading animation in code. The constructor draws six bitmaps, each
 * with one highlighted dot in the foreground colour and the others in the background colour, and
 * adds them as frames of equal duration. The size type chooses the dimension resources for
 * spacing, dot size and bitmap size, and also the fixed minimum width and height reported to
 * layout. The short constructor uses the small size, the built-in colours and a 200 ms frame
 * duration.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.bdsn2.R;

public class LoadingDrawable extends AnimationDrawable {
    private static final int DEFAULT_FRAME_DURATION = 200;
    /**
     * Size types; any other value matches no case in the constructor, leaving w and h at 0, and
     * the size getters fall back to the superclass.
     */
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_LARGE = 2;

    /**
     * Fixed minimum sizes in pixels, separate from the dimension resources the bitmaps are drawn
     * with.
     */
    private static final int SMALL_WIDTH = 54;
    private static final int SMALL_HEIGHT = 12;
    private static final int MEDIUM_WIDTH = 90;
    private static final int MEDIUM_HEIGHT = 20;
    private static final int LARGE_WIDTH = 180;
    private static final int LARGE_HEIGHT = 40;
    private static final int DOT_COUNT = 4;

    private int foregroundColor;
    private int backgroundColor;
    private int frameDuration;
    private int sizeType;

    public LoadingDrawable(Context context) {
        this(context, SIZE_SMALL, 0, 0, DEFAULT_FRAME_DURATION);
    }

    @Override
    public int getMinimumHeight() {
        switch (sizeType) {
            case SIZE_SMALL:
                return SMALL_HEIGHT;
            case SIZE_MEDIUM:
                return MEDIUM_HEIGHT;
            case SIZE_LARGE:
                return LARGE_HEIGHT;
            default:
                return super.getMinimumHeight();
        }
    }

    @Override
    public int getMinimumWidth() {
        switch (sizeType) {
            case SIZE_SMALL:
                return SMALL_WIDTH;
            case SIZE_MEDIUM:
                return MEDIUM_WIDTH;
            case SIZE_LARGE:
                return LARGE_WIDTH;
            default:
                return super.getMinimumWidth();
        }
    }

    public LoadingDrawable(Context context, int sizeType, int glintColorResource,
                           int backgroundColorResource, int frameDuration) {
        super();
        Log.e("loaderdev","LoadingDrawable");
        this.sizeType = sizeType;
        // When glintColorResource is non-zero, backgroundColorResource is read as well, so both
        // must be valid colour ids.
        if (glintColorResource == 0) {
            foregroundColor = Color.parseColor("#80ff9600");
            backgroundColor = Color.parseColor("#30000000");
        } else {
            foregroundColor = context.getResources().getColor(
                    glintColorResource);
            backgroundColor = context.getResources().getColor(
                    backgroundColorResource);
        }
        this.frameDuration = frameDuration;
        Resources res = context.getResources();
        int w = 0;
        int h = 0;
        float margin = 0;
        float cornerWidth = 0;
        float cornerHeight = 0;
        // Not one-shot, so the frames repeat until the animation is stopped.
        setOneShot(false);
        switch (sizeType) {
            case SIZE_SMALL:
                margin = res.getDimension(R.dimen.space_small);
                // An unhighlighted dot has half-size margin/2, and the highlighted one uses half
                // of the matching "_h" dimension.
                cornerWidth = margin / 2;
                cornerHeight = res.getDimension(R.dimen.space_small_h) / 2;
                w = (int) (res.getDimension(R.dimen.width_small));
                h = (int) (res.getDimension(R.dimen.height_small));
                break;
            case SIZE_MEDIUM:
                margin = res.getDimension(R.dimen.space_medium);
                cornerWidth = margin / 2;
                cornerHeight = res.getDimension(R.dimen.space_medium_h) / 2;
                w = (int) (res.getDimension(R.dimen.width_medium));
                h = (int) (res.getDimension(R.dimen.height_medium));
                break;
            case SIZE_LARGE:
                margin = res.getDimension(R.dimen.space_large);
                cornerWidth = margin / 2;
                cornerHeight = res.getDimension(R.dimen.space_large_h) / 2;
                w = (int) (res.getDimension(R.dimen.width_large));
                h = (int) (res.getDimension(R.dimen.height_large));
                break;
        }
        int x = 0;
        // All dots are centred vertically on this line.
        int y = h / 2;
        float left, top, right, bottom;
        Paint paint = new Paint();
        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        Canvas cv = new Canvas();
        Bitmap bitmap;
        int loopIndex;
        // Six frames highlight dots 0, 1, 2, 3 and then 2, 1, so the loop sweeps forward and back;
        // e.g. frameIndex 5 gives 3 - 5 % 3 = 1.
        for (int frameIndex = 0; frameIndex < 6; ) {
            bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(w, h,
                        Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError oe) {
                // bitmap stays null and the same frame is tried again
            }

            if (bitmap == null) {
                continue;
            }
            cv.setBitmap(bitmap);
            // Colour 0 is fully transparent, so only the dots are visible.
            cv.drawColor(0);
            x = 0;
            if (frameIndex < DOT_COUNT) {
                loopIndex = frameIndex;
            } else {
                loopIndex = DOT_COUNT - 1 - frameIndex % (DOT_COUNT - 1);
            }
            // Dot centres start at cornerWidth + margin and then step by 2 * margin; e.g. margin 6
            // gives centres 9, 21, 33, 45.
            for (int j = 0; j < DOT_COUNT; j++) {
                if (j == 0) {
                    x += cornerWidth + margin;
                } else {
                    x += margin + margin;
                }
                // The highlighted dot is drawn with the foreground paint and its own half-size,
                // the others with the background paint.
                if (j == loopIndex) {
                    left = x - cornerHeight;
                    top = y - cornerHeight;
                    right = x + cornerHeight;
                    bottom = y + cornerHeight;
                    cv.drawRect(left, top, right, bottom, paint);
                } else {
                    left = x - cornerWidth;
                    top = y - cornerWidth;
                    right = x + cornerWidth;
                    bottom = y + cornerWidth;
                    cv.drawRect(left, top, right, bottom, backgroundPaint);
                }
            }
            // frameIndex advances only after a bitmap was created and drawn.
            frameIndex++;
            cv.save();
            // Every frame is added with the same duration.
            addFrame(new BitmapDrawable(res, bitmap), this.frameDuration);
        }

    }
}
