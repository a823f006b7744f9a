/*
 * Base for stickers: a subclass gives its unscaled size and draws itself at the origin. The shared
 * matrix places it in the sticker layer's coordinates, both for drawing and for hit testing.
 */
package com.photoeditorlibrary.stickerlib;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One sticker of the sticker layer, placed in the view by its matrix.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();

    abstract int getWidth();

    abstract int getHeight();

    abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix from reaching the next one drawn.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    RectF getBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // mapRect gives the axis-aligned box around the mapped rectangle, which is what touches
        // are tested against.
        matrix.mapRect(bounds);
        return bounds;
    }
}
