/*
 * Called by StickerView when the finger lifts from a text sticker that wasn't dragged past the
 * touch slop.
 */
package com.photoeditorlibrary.stickerlib;

/**
 * Told when a text sticker is tapped, so that its text can be edited.
 */
public interface OnTextClickListener {
    void onEditTextChangeListener(TextSticker sticker);
}
