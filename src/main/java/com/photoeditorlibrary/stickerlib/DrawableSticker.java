/*
 * Wraps a Drawable as a sticker whose size is the drawable's intrinsic size. It sets the
 * drawable's bounds to that size on each draw, and the sticker's matrix places it.
 */
package com.photoeditorlibrary.stickerlib;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An image sticker at the drawable's own size.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    int getWidth() {
        // A drawable with no intrinsic size reports −1, which gives empty bounds.
        return drawable.getIntrinsicWidth();
    }

    @Override
    int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
