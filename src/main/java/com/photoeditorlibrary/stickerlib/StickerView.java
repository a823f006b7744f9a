/*
 * Keeps the stickers in drawing order, last on top, and follows one finger at a time. DOWN finds
 * the topmost sticker under the finger, MOVE drags it by the change since the previous event, and
 * UP hands an undragged text sticker to the listener. selected only decides which sticker gets the
 * white border; touched is the one that moves. Sticker matrices are in this view's coordinates, so
 * the photo view moves them when its fit changes and maps them back when flattening.
 */
package com.photoeditorlibrary.stickerlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer over the photo. A touch selects the topmost sticker under it and dragging
 * moves it; a tap on a text sticker is handed to the OnTextClickListener.
 */
public class StickerView extends View {
    /**
     * List order is draw order; the last index is on top and is hit-tested first.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    private final int touchSlop;
    private Sticker selected, touched;
    private boolean unselectOnBackTouch, moved;
    private float downX, downY, lastX, lastY;
    private OnTextClickListener textClickListener;

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        // Movement up to this many pixels still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUnselectOnBackTouch(boolean unselect) {
        unselectOnBackTouch = unselect;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        textClickListener = listener;
    }

    /**
     * The live list, not a copy; changes made through it don't redraw the view.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void transformStickers(Matrix matrix) {
        for (Sticker sticker : stickers)
            sticker.matrix.postConcat(matrix);
        invalidate();
    }

    /**
     * Adds the sticker centred in the layer and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Uses the layer's current size: a 200x100 sticker in a 1080x1200 layer gets its corner at
        // (440,550). Before layout the size is 0x0 and the sticker is centred on the origin.
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    public void removeAll() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    /**
     * Draws the stickers of one kind, without the selection border.
     */
    public void drawStickers(Canvas canvas, Class<? extends Sticker> kind) {
        for (Sticker sticker : stickers)
            if (kind.isInstance(sticker))
                sticker.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sticker.class matches every kind, so on screen all stickers show.
        drawStickers(canvas, Sticker.class);
        // The border comes after all stickers, so it shows even when the selected one is covered;
        // drawStickers never draws it, so it stays out of flattened photos.
        if (selected != null)
            canvas.drawRect(selected.getBounds(), borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // Top-down with a stop at the first hit, so among overlapping stickers the one
                // drawn last wins.
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--)
                    if (stickers.get(i).getBounds().contains(x, y))
                        touched = stickers.get(i);
                // A touch on empty space keeps the current selection unless unselectOnBackTouch is
                // set, in which case it clears it.
                if (touched != null || unselectOnBackTouch)
                    selected = touched;
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                invalidate();
                // true on every DOWN, so MOVE and UP come here and the photo view below never
                // receives touches.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched == null)
                    return true;
                // moved stays true once set, so coming back to the start doesn't make a tap; with
                // a slop of 8, a 5-pixel wobble is still a tap, though the sticker moves by it.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)
                    moved = true;
                // The step since the last event, not since DOWN, because the translations add up
                // in the matrix.
                touched.matrix.postTranslate(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touched instanceof TextSticker && !moved && textClickListener != null)
                    textClickListener.onEditTextChangeListener((TextSticker) touched);
                // Cleared so that nothing moves until the next DOWN finds a sticker.
                touched = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
