/*
 * Wraps Glide image loading for ImageViews. Most methods resolve a relative url against
 * Constants.URL_BASE_HOST through GameUtils.resolveUrl and return without touching the view when
 * the url is empty. Several substitute App.getContext() for a null context. When AppConfig
 * disables image loading, those that check it show the placeholder resource instead of starting a
 * request. The variants differ in the RequestOptions they build (placeholder and error drawables,
 * ImageTransformation, centerCrop, rounded corners or a fixed size), and loadImageWithOptions
 * carries the shared logic for several of them.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.btgame.app.App;
import com.android.btgame.common.AppConfig;
import com.android.btgame.common.Constants;
import com.android.btgame.net.ImageTransformation;
import com.bdsn2.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageLoader {

    public static final int PADDING_SMALL = 12;
    public static final int PADDING_MEDIUM = 16;
    public static final int PADDING_LARGE = 16;

    public static final int ICON_SIZE_SMALL = 25;
    public static final int ICON_SIZE_MEDIUM = 32;
    public static final int ICON_SIZE_LARGE = 40;

    /**
     * Passes a null context, so loadImageWithOptions falls back to App.getContext().
     */
    public static void loadImageOrPlaceholder(final String url, final int placeholderId, final int errorId,
                                              final ImageView imageView, final boolean transform) {
        loadImageWithOptions(null, url, placeholderId, errorId, imageView, transform);
    }

    /**
     * Uses the same default drawable for placeholder and error, without ImageTransformation.
     */
    public static void loadDefaultImage(final String url, final ImageView imageView) {
        loadImageWithOptions(null, url, R.drawable.icon_default, R.drawable.icon_default, imageView, false);
    }

    /**
     * This variant always applies ImageTransformation.
     */
    public static void loadImage(Context context, String url, int placeholderId, int errorId,
                                 ImageView imageView) {
        loadImageWithOptions(context, url, placeholderId, errorId, imageView, true);
    }

    /**
     * Unlike loadImageWithOptions, this variant applies centerCrop and never ImageTransformation.
     */
    public static void loadImageWithFallback(final Context context, final String url,
                                             int loadingId, int failId, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String targetUrl = GameUtils.resolveUrl(Constants.URL_BASE_HOST, url);
        Context glideContext = (context == null) ? App.getContext() : context;

        if (!AppConfig.getInstance().isLoadImageEnabled()) {
            // When loading is disabled, the view shows loadingId, not failId.
            imageView.setImageResource(loadingId);
            return;
        }

        Glide.with(glideContext)
                .load(targetUrl)
                .apply(new RequestOptions()
                        .placeholder(loadingId)
                        .error(failId)
                        .centerCrop())
                .into(imageView);
    }

    public static void loadCachedImage(String url, ImageView imageView) {
        loadImageWithOptions(null, url, R.drawable.icon_default, R.drawable.icon_default, imageView, true);
    }

    /**
     * Skips the AppConfig check, so it loads even when image loading is disabled; it sets no
     * placeholder or error drawable.
     */
    public static void loadImageNoPlaceholder(Context context, final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (context == null) {
            context = App.getContext();
        }

        final String targetUrl = GameUtils.resolveUrl(Constants.URL_BASE_HOST, url);
        RequestOptions options = new RequestOptions();
        Glide.with(context).load(targetUrl).apply(options).into(imageView);
    }

    /**
     * Loads the url exactly as given, without resolveUrl, an empty check or an AppConfig check, so
     * context must be non-null. It decodes at 300x300 with rounded corners and uses placeholderId
     * only as the error drawable.
     */
    public static void loadTransformedImage(Context context, final String url, int placeholderId, ImageView imageView,
                                            int roundingRadius) {
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)).override(300, 300).error(placeholderId);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void loadImageWithOptions(Context context, final String url, final int placeholderId, final int errorId,
            final ImageView imageView, final boolean transform) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (context == null) {
            context = App.getContext();
        }
        final String targetUrl = GameUtils.resolveUrl(Constants.URL_BASE_HOST, url);

        // The check comes after url resolution but before any Glide call, so a disabled config
        // never starts a request.
        if (!AppConfig.getInstance().isLoadImageEnabled()) {
            imageView.setImageResource(placeholderId);
            return;
        }

        RequestOptions options = new RequestOptions().placeholder(placeholderId).error(errorId);

        // Both branches issue the same Glide call; only the options differ by the added
        // transformation.
        if (transform) {
            options = options.transform(new ImageTransformation());
            Glide.with(context).load(targetUrl).apply(options).into(imageView);
        } else {
            Glide.with(context).load(targetUrl).apply(options).into(imageView);
        }
    }

    /**
     * Loads a local drawable id, so there is no url to check or resolve; ImageTransformation is
     * always applied.
     */
    public static void loadResourceImage(Context ctx, int resourceId, int placeholderId, int errorId,
                                         final ImageView imageView) {
        if (ctx == null) {
            ctx = App.getContext();
        }
        if (!AppConfig.getInstance().isLoadImageEnabled()) {
            imageView.setImageResource(placeholderId);
            return;
        }

        RequestOptions options = new RequestOptions().placeholder(placeholderId).error(errorId).transform(new ImageTransformation());
        Glide.with(ctx).load(resourceId).apply(options).into(imageView);
    }

    public static void loadImageWithSize(final String url, final int placeholderId, final int errorId,
                                         final ImageView imageView, final int width, final int height) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String targetUrl = GameUtils.resolveUrl(Constants.URL_BASE_HOST, url);

        if (!AppConfig.getInstance().isLoadImageEnabled()) {
            imageView.setImageResource(placeholderId);
            return;
        }

        // Uses the application context, so Glide ties this request to the app's lifetime rather
        // than to an Activity.
        Glide.with(App.getContext()).load(targetUrl)
                .apply(new RequestOptions()
                        .placeholder(placeholderId)
                        .error(errorId)
                        .transform(new ImageTransformation(width, height)))
                .into(imageView);
    }

    /**
     * Returns null for an empty url; otherwise returns a FutureTarget whose get() blocks until the
     * full-size file is cached. Unlike the view loaders, it does not consult AppConfig.
     */
    public static FutureTarget<File> downloadImage(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final String targetUrl = GameUtils.resolveUrl(Constants.URL_BASE_HOST, url);
        Context ctx = (context == null) ? App.getContext() : context;

        return Glide.with(ctx).downloadOnly().load(targetUrl).submit(
                Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
}
