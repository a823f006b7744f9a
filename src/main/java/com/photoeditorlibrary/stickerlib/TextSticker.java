/*
 * Holds one line of text along with the paint that colours, fonts and sizes it, and draws that
 * text with its top at the sticker's origin. getWidth and getHeight report only what the last
 * resizeText measured from that paint.
 */
package com.photoeditorlibrary.stickerlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A one-line text sticker; resizeText sizes it to its text.
 */
public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private String fontName;
    private int width, height;

    /**
     * The size is 32 scaled pixels, so it follows the user's font scale; a scaledDensity of 2
     * gives 64 px.
     */
    public TextSticker(Context context) {
        paint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return paint.getColor();
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Width and height stay 0 until this runs, and setText and setTypeface do not update them, so
     * call it after either. Height is descent minus ascent: 8 - (-30) = 38.
     */
    public void resizeText() {
        width = Math.round(paint.measureText(text));
        height = Math.round(paint.descent() - paint.ascent());
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    void drawContent(Canvas canvas) {
        // ascent is negative, so putting the baseline at -ascent places the top of the text at y =
        // 0, inside the box that resizeText measured.
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }
}
