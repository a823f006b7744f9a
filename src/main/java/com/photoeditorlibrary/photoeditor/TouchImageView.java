/*
 * Draws the photo through a matrix made of three parts: the flips and rotations in bitmap pixels,
 * a shift that brings the turned photo back to the origin, and a fit that scales and centres it in
 * the view. The frame is drawn over the same fitted rectangle. flatten repeats the first two parts
 * without the fit to render at the photo's own resolution, then maps the sticker layer back
 * through the inverse fit. Call saveMatrixBeforeTransform before a run of turns so that
 * saveTrasformation(false) can undo them.
 */
package com.photoeditorlibrary.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;

import com.photoeditorlibrary.stickerlib.Sticker;
import com.photoeditorlibrary.stickerlib.StickerView;

/**
 * Shows the photo fitted to the view, turned by its current flips and rotations, with the frame
 * stretched over it. The transform is kept as a matrix in the photo's pixels; saveTrasformation
 * keeps it or returns to the one saved by saveMatrixBeforeTransform.
 */
public class TouchImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Bitmap frame;
    /**
     * Holds only flips and rotations about the origin, in bitmap pixels; it is reset for every new
     * bitmap.
     */
    private final Matrix transform = new Matrix();
    private final Matrix savedTransform = new Matrix();
    /** Maps the turned photo, moved to the origin, onto the view. */
    private final Matrix fit = new Matrix();
    /**
     * Filled by normalized with the turned photo's size at the origin; onDraw and flatten read it
     * afterwards.
     */
    private final RectF turned = new RectF();
    private final StickerView stickerView;

    public TouchImageView(Context context, StickerView stickerView) {
        super(context);
        this.stickerView = stickerView;
        // MATRIX makes the view use setImageMatrix exactly as given, with no fitting of its own.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // A new photo starts unturned, and the saved copy is reset too, so an undo can't bring
        // back turns made on the old photo.
        transform.reset();
        savedTransform.reset();
        super.setImageBitmap(bm);
        updateMatrix();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    void setFrameBitmap(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    void transform(TransformEnum type) {
        switch (type) {
            case FLIP_HORIZONTAL:
                // Each post step comes after the earlier ones and turns about the origin;
                // normalized moves the result back into place afterwards, so no pivot is needed.
                transform.postScale(-1, 1);
                break;
            case FLIP_VERTICAL:
                transform.postScale(1, -1);
                break;
            case ROTATE_LEFT:
                transform.postRotate(-90);
                break;
            case ROTATE_RIGHT:
                transform.postRotate(90);
                break;
        }
        updateMatrix();
    }

    public void saveMatrixBeforeTransform() {
        savedTransform.set(transform);
    }

    /**
     * true keeps the current transform as the saved one; false returns to the saved one.
     */
    public void saveTrasformation(boolean keep) {
        if (keep)
            savedTransform.set(transform);
        else
            transform.set(savedTransform);
        updateMatrix();
    }

    /**
     * The transform moved so that the turned photo starts at the origin.
     */
    private Matrix normalized() {
        // A copy, so the shift made below never goes into transform and later turns stay about the
        // origin.
        Matrix m = new Matrix(transform);
        turned.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(turned);
        // A 400x300 photo turned 90 degrees spans x −300..0 and y 0..400; shifting by +300 brings
        // it to 0..300 by 0..400.
        m.postTranslate(-turned.left, -turned.top);
        // turned now holds the turned size at the origin, 300x400 in that example.
        turned.offsetTo(0, 0);
        return m;
    }

    private void updateMatrix() {
        // Before layout or without a photo there is nothing to fit; onSizeChanged calls this again
        // once the view has a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        Matrix m = normalized();
        // The smaller ratio fits the whole photo inside: a 300x400 turned photo in a 1080x1200
        // view gives 3.6 and 3, so scale 3, 900x1200, moved 90 pixels from the left.
        float scale = Math.min(getWidth() / turned.width(), getHeight() / turned.height());
        fit.setScale(scale, scale);
        fit.postTranslate((getWidth() - turned.width() * scale) / 2,
                (getHeight() - turned.height() * scale) / 2);
        m.postConcat(fit);
        // The drawable may be scaled for the screen density; the matrix works in bitmap pixels.
        m.preScale(bitmap.getWidth() / (float) getDrawable().getIntrinsicWidth(),
                bitmap.getHeight() / (float) getDrawable().getIntrinsicHeight());
        setImageMatrix(m);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit before the update, to find where the stickers stood on the photo.
        Matrix oldFit = new Matrix(fit);
        updateMatrix();
        // The panels below the photo open and close: the stickers keep their place on the photo.
        if (bitmap != null && oldw > 0 && oldh > 0 && oldFit.invert(oldFit)) {
            // Old fit inverted, then the new fit: a view point goes to a photo pixel and back to
            // its new view point. Going from scale 3 to scale 2 with no offset, a sticker at
            // (300,300) moves to (200,200). A fit that can't be inverted is skipped.
            oldFit.postConcat(fit);
            stickerView.transformStickers(oldFit);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null && bitmap != null) {
            // A copy, because mapRect changes its argument and turned is read again later.
            RectF rect = new RectF(turned);
            fit.mapRect(rect);
            // The null source rectangle takes the whole frame, stretched to the photo's on-screen
            // rectangle whatever its aspect.
            canvas.drawBitmap(frame, null, rect, null);
        }
    }

    /**
     * The photo at its own size as it shows: colour filter, transform and frame, with the stickers
     * of the given kind laid over it where they stand in the view.
     */
    Bitmap flatten(Class<? extends Sticker> kind) {
        Matrix m = normalized();
        // The result has the turned photo's own pixel size, 300x400 for a 400x300 photo turned a
        // quarter, not the view's size.
        Bitmap result = Bitmap.createBitmap(Math.round(turned.width()),
                Math.round(turned.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The view's current filter is used, so brightness and saturation go into the pixels.
        paint.setColorFilter(getColorFilter());
        canvas.drawBitmap(bitmap, m, paint);
        if (frame != null)
            canvas.drawBitmap(frame, null, turned, null);
        Matrix viewToPhoto = new Matrix();
        fit.invert(viewToPhoto);
        // Stickers stand in view coordinates; the inverse fit brings them into photo pixels, so at
        // fit scale 3 a sticker 90 pixels wide on screen is drawn 30 pixels wide, and anything off
        // the photo is cut off at the bitmap edge.
        canvas.concat(viewToPhoto);
        stickerView.drawStickers(canvas, kind);
        return result;
    }
}
