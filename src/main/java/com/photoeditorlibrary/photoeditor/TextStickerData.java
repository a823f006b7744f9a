/*
 * Carries the result of the text editor dialog to PhotoEditor.addTextSticker, unchanged once made.
 * fontName is the asset path of the chosen font, such as fonts/2.ttf, or null when the default
 * typeface was kept. The typeface is the one already loaded for that path.
 */
package com.photoeditorlibrary.photoeditor;

import android.graphics.Typeface;

/**
 * What the text editor hands back on Done: the text, its colour, typeface and font name.
 */
public class TextStickerData {
    private final String inputText;
    private final int colorCode;
    private final Typeface typeFace;
    private final String fontName;

    public TextStickerData(String inputText, int colorCode, Typeface typeFace, String fontName) {
        this.inputText = inputText;
        this.colorCode = colorCode;
        this.typeFace = typeFace;
        this.fontName = fontName;
    }

    public String getInputText() {
        return inputText;
    }

    public int getColorCode() {
        return colorCode;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }

    public String getFontName() {
        return fontName;
    }
}
