/*
 * Draws the content description as centred white text over whatever image the view shows, at 12
 * sp.
 */
package com.calviro.photofunnybaby.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Placeholder art: an ImageView that writes its content description across itself, so that the
 * buttons, which have no icon art, show a word.
 */
public class LabelImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the 12 follow the user's font-size setting as well as screen
        // density.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text is drawn from its baseline and ascent is negative, so (height − ascent − descent) /
        // 2 centres the glyphs: height 100, ascent −11, descent 3 puts the baseline at 54.
        if (getContentDescription() != null)
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
