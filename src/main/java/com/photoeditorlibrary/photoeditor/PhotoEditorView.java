/*
 * Builds its own two full-size children: the photo view underneath and the sticker layer on top.
 * The photo view is given the sticker layer so it can move the stickers when its fit changes and
 * draw them when flattening. PhotoEditor reaches both through the getters.
 */
package com.photoeditorlibrary.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.photoeditorlibrary.stickerlib.StickerView;

/**
 * The photo, with its frame, under the sticker layer.
 */
public class PhotoEditorView extends FrameLayout {
    private final TouchImageView touchImageView;
    private final StickerView stickerView;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickerView = new StickerView(context);
        // The sticker layer is made first because the photo view's constructor needs it.
        touchImageView = new TouchImageView(context, stickerView);
        addView(touchImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so it is drawn over the photo and frame and gets touches before the photo
        // view.
        addView(stickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        touchImageView.setImageBitmap(bitmap);
    }

    public TouchImageView getTouchImageView() {
        return touchImageView;
    }

    public StickerView getStickerView() {
        return stickerView;
    }
}
