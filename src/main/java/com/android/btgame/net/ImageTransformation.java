/*
 * A Glide bitmap transformation that centre-crops images. Its id, width and height feed the disk
 * cache key, equals and hashCode, so Glide caches and reuses results separately for each size.
 */
package com.android.btgame.net;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Centre-crops to a fixed size, or to the size the target asks for when none is given. */
public class ImageTransformation extends BitmapTransformation {

    private static final String ID = "com.android.btgame.net.ImageTransformation";

    private final int width;
    private final int height;

    /**
     * A size of 0 by 0 means the target's own size is used.
     */
    public ImageTransformation() {
        this(0, 0);
    }

    public ImageTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Each dimension falls back on its own: 0 by 0 with a 40 by 40 target crops to 40 by 40,
        // while 16 by 8 crops to 16 by 8 whatever the target is.
        return TransformationUtils.centerCrop(pool, toTransform,
                width > 0 ? width : outWidth, height > 0 ? height : outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Must change with width and height, or a cached crop of one size would be returned for
        // another.
        messageDigest.update((ID + width + "x" + height).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Equal sizes mean equal transformations, which matches the cache key and hashCode.
        return o instanceof ImageTransformation
                && ((ImageTransformation) o).width == width && ((ImageTransformation) o).height == height;
    }

    @Override
    public int hashCode() {
        return (ID + width + "x" + height).hashCode();
    }
}
