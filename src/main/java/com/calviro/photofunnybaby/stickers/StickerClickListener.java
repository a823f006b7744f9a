/*
 * Callbacks a host activity implements to receive the full bitmap of a tapped sticker or frame.
 */
package com.calviro.photofunnybaby.stickers;

import android.graphics.Bitmap;

public interface StickerClickListener {
    void onStickerClickTest(Bitmap bitmap);
    void onFrameClickTest(Bitmap bitmap);
}
