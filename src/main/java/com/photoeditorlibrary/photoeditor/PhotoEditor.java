/*
 * Sends colour and geometry edits to the TouchImageView and sticker edits to the StickerView of
 * one PhotoEditorView. It keeps the current brightness and saturation so that changing one
 * rebuilds a matrix holding both. The two save methods bake one kind of sticker, the frame, the
 * filter and the transform into a new photo and reset all of them. Later edits then start from the
 * flattened pixels. Only made through Builder, after the view exists.
 */
package com.photoeditorlibrary.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.photoeditorlibrary.stickerlib.DrawableSticker;
import com.photoeditorlibrary.stickerlib.OnTextClickListener;
import com.photoeditorlibrary.stickerlib.Sticker;
import com.photoeditorlibrary.stickerlib.StickerView;
import com.photoeditorlibrary.stickerlib.TextSticker;

/**
 * Edits the photo of a PhotoEditorView: colour filter, flips and rotations, frame, image and text
 * stickers, and flattens what shows into the photo.
 */
public class PhotoEditor {
    private final Context context;
    private final TouchImageView imageView;
    private final StickerView stickerView;
    /**
     * 1 and 0 mean unchanged; both return to these when the photo is flattened.
     */
    private float saturation = 1;
    private int brightness = 0;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        imageView = builder.photoEditorView.getTouchImageView();
        stickerView = builder.photoEditorView.getStickerView();
    }

    public void setUnselectedAllStickersOnBackTouch(boolean unselect) {
        stickerView.setUnselectOnBackTouch(unselect);
    }

    public void setOnTextStickerListener(OnTextClickListener listener) {
        stickerView.setOnTextClickListener(listener);
    }

    /**
     * Sets the brightness offset (-100..100, added to red, green and blue) or the saturation
     * factor (0..2) and shows both on the photo.
     */
    public void setColorFilter(float saturation, int brightness, ColorFilterEnum type) {
        // Only the value named by type is taken, so the other argument may be anything.
        if (type == ColorFilterEnum.BRIGHTNESS)
            this.brightness = brightness;
        else
            this.saturation = saturation;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(this.saturation);
        // postConcat applies this matrix after the saturation: with saturation 0 and brightness
        // 20, a pixel (200,100,0) first becomes grey at about 114 on each channel, then 134.
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, this.brightness,
                0, 1, 0, 0, this.brightness,
                0, 0, 1, 0, this.brightness,
                0, 0, 0, 1, 0}));
        // Only the drawing changes; the bitmap's pixels stay as they are until saveToBitmap.
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public void transformImage(TransformEnum type) {
        // Only the photo's matrix changes; stickers keep their place in the view and don't turn
        // with it.
        imageView.transform(type);
    }

    public void addImageSticker(Drawable drawable) {
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    public void addTextSticker(TextStickerData data) {
        TextSticker sticker = new TextSticker(context).setText(data.getInputText())
                .setTextColor(data.getColorCode())
                .setTypeface(data.getTypeFace())
                .setFontName(data.getFontName());
        // Runs after every setter, so it sees the final text, typeface and font name.
        sticker.resizeText();
        stickerView.addSticker(sticker);
    }

    public void replaceSticker(TextSticker sticker) {
        stickerView.invalidate();
    }

    public void removeAllStickers() {
        stickerView.removeAll();
    }

    public void addFrame(Bitmap frame) {
        // Shown over the photo's on-screen rectangle; it reaches the pixels only when the photo is
        // flattened.
        imageView.setFrameBitmap(frame);
    }

    public void cleanFrameView() {
        imageView.setFrameBitmap(null);
    }

    public void saveStickersToBitmap() {
        saveToBitmap(DrawableSticker.class);
    }

    public void saveTextStickersToBitmap() {
        saveToBitmap(TextSticker.class);
    }

    /**
     * Flattens what shows into the photo and clears what is now in its pixels, so that nothing
     * is applied twice.
     */
    private void saveToBitmap(Class<? extends Sticker> kind) {
        // Nothing to flatten before a photo is set; normalized needs a bitmap.
        if (imageView.getBitmap() == null)
            return;
        Bitmap result = imageView.flatten(kind);
        imageView.setFrameBitmap(null);
        // Filter and colour values are reset together, so the next setColorFilter starts from the
        // flattened pixels and doesn't apply the old values a second time.
        imageView.setColorFilter(null);
        saturation = 1;
        brightness = 0;
        stickerView.removeAll();
        // setImageBitmap also resets the transform and its saved copy; the result is already
        // turned, so keeping them would turn it twice.
        imageView.setImageBitmap(result);
    }

    public Bitmap getBitmap() {
        return imageView.getBitmap();
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView photoEditorView;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.photoEditorView = photoEditorView;
        }

        public PhotoEditor build() {
            // Takes the two child views at once, so the PhotoEditorView must already be built, and
            // every edit acts on those same views.
            return new PhotoEditor(this);
        }
    }
}
