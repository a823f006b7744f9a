/*
 * Turns a gallery Uri, a camera file path or any thumbnail stream into a Bitmap shrunk by a power
 * of two: photos to at most 2048 pixels on the longer side, thumbnails to at most 128. All three
 * public methods go through decodeSampled. It buffers the whole stream, reads only the image
 * bounds first, then decodes once with the chosen sample size.
 */
package com.calviro.photofunnybaby.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downsampled decodes of the photo to edit and of the grid thumbnails.
 */
public class Common {
    /** Longest side of a photo to edit, so that a large photo fits in memory. */
    private static final int PHOTO_MAX_SIZE = 2048;
    /** Longest side of a sticker or frame thumbnail in a grid cell. */
    private static final int THUMBNAIL_MAX_SIZE = 128;

    /**
     * The photo picked in the gallery, or null when it can't be read.
     */
    public static Bitmap loadBitmapUriFromFile(Context context, Uri uri) {
        try {
            // openInputStream can give null, and decodeSampled then returns null. A refused read
            // grant shows up as SecurityException, so it is caught along with IOException and also
            // gives null.
            return decodeSampled(context.getContentResolver().openInputStream(uri), PHOTO_MAX_SIZE);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The photo the camera wrote, or null when it can't be read.
     */
    public static Bitmap loadBitmapImageFromFile(String path) {
        try {
            return decodeSampled(new FileInputStream(path), PHOTO_MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the two photo loaders, this passes IOException on to the caller; a null stream gives
     * null.
     */
    public static Bitmap decodeSampledBitmap(InputStream inputStream) throws IOException {
        return decodeSampled(inputStream, THUMBNAIL_MAX_SIZE);
    }

    /**
     * Reads the stream to its end, closes it and decodes it with the smallest power-of-two sample
     * size that brings its longer side down to maxSize or less.
     */
    private static Bitmap decodeSampled(InputStream inputStream, int maxSize) throws IOException {
        if (inputStream == null)
            return null;
        // The stream is copied into memory because the bounds pass and the decode pass each need
        // to read it from the start, and these streams can't be rewound.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
        } finally {
            inputStream.close();
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // For a 5000x3000 photo and maxSize 2048: 5000/1 and 5000/2 are too big, 5000/4 = 1250
        // fits, so inSampleSize is 4 and the bitmap is about 1250x750. When the bounds pass fails,
        // outWidth and outHeight are -1, the loop never runs and the second decode returns null.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
