/*
 * Tests ImageLoader against a MockWebServer that serves a 20 by 20 red PNG. Relative URLs must
 * resolve against the backend host, images must be shown cropped to the view or to a given size,
 * the load switch and empty URLs must suppress requests, resource images must need no network, and
 * downloads must return a file with the served bytes. Glide works on background threads and
 * delivers results through the main looper, so the tests idle that looper repeatedly until the
 * view or the future is ready.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.btgame.app.App;
import com.android.btgame.common.AppConfig;
import com.android.btgame.common.Constants;
import com.bdsn2.R;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Holds exactly one queued response, so each test may fetch the image once.
     */
    private final MockWebServer server = new MockWebServer();
    private Context context;
    private ImageView imageView;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        context = App.getContext();
        // A solid red image, so any sampled pixel of a scaled or cropped copy should be red.
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.start();
        // ImageLoader resolves relative URLs against this host, so img/a.png arrives at the server
        // as /img/a.png.
        Constants.URL_BASE_HOST = server.url("/").toString();
        imageView = new ImageView(context);
        // Glide starts a request only once the view has a size
        imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
    }

    @After
    public void tearDown() throws Exception {
        // Glide keeps a process-wide singleton, and tearing it down stops its cache and requests
        // from leaking into the next test.
        Glide.tearDown();
        server.shutdown();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms each, about 10 seconds; after that the caller's next step
        // fails instead of waiting forever.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Bitmap shownBitmap() throws Exception {
        // Waits until the view holds a BitmapDrawable, then returns its bitmap.
        idleUntil(() -> imageView.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    @Test
    public void relativeUrlIsFetchedFromHostAndShown() throws Exception {
        ImageLoader.loadImage(context, "img/a.png", 0, 0, imageView);

        Bitmap shown = shownBitmap();
        assertEquals("/img/a.png", server.takeRequest().getPath());
        // With no fixed size the image fills the 40 by 40 view, so the 20-pixel source is scaled
        // up to 40 and its centre at (20, 20) is red.
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 20));
    }

    @Test
    public void imageIsShownAtGivenSize() throws Exception {
        // The URL join removes the leading slash, so the request path is still /img/a.png.
        ImageLoader.loadImageWithSize("/img/a.png", 0, 0, imageView, 16, 8);

        Bitmap shown = shownBitmap();
        // A 16 by 8 crop of the square source, taken regardless of the 40 by 40 view, whose centre
        // is at (8, 4).
        assertEquals(16, shown.getWidth());
        assertEquals(8, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(8, 4));
        assertEquals("/img/a.png", server.takeRequest().getPath());
    }

    @Test
    public void loadingOffShowsPlaceholderAndEmptyUrlDoesNothing() throws Exception {
        // An empty URL leaves the view untouched and does not even show the placeholder.
        ImageLoader.loadImage(context, "", R.drawable.icon_default, 0, imageView);
        assertNull(imageView.getDrawable());

        // commit writes synchronously, so the next load already sees that loading is switched off.
        context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(AppConfig.KEY_LOAD_IMAGE, false).commit();
        ImageLoader.loadImage(context, "img/a.png", R.drawable.icon_default, 0, imageView);
        Drawable shown = imageView.getDrawable();
        // The placeholder resource is shown directly, and no request reaches the server.
        assertEquals(48, shown.getIntrinsicWidth());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void resourceImageIsShown() throws Exception {
        // A drawable resource also goes through Glide and is sized to the view, with no network
        // involved.
        ImageLoader.loadResourceImage(context, R.drawable.icon_default, 0, 0, imageView);

        assertEquals(40, shownBitmap().getWidth());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void downloadGivesFileWithServedBytes() throws Exception {
        // An empty URL gives null rather than a future.
        assertNull(ImageLoader.downloadImage(context, ""));

        // FutureTarget.get() refuses the main thread
        FutureTask<File> download = new FutureTask<>(
                () -> ImageLoader.downloadImage(context, "img/a.png").get(10, TimeUnit.SECONDS));
        // The blocking get runs on its own thread while this thread idles the main looper, which
        // Glide needs in order to finish.
        new Thread(download).start();
        idleUntil(download::isDone);
        // The downloaded file must hold the served PNG byte for byte.
        assertArrayEquals(png, Files.readAllBytes(download.get(1, TimeUnit.SECONDS).toPath()));
        assertEquals("/img/a.png", server.takeRequest().getPath());
    }
}
