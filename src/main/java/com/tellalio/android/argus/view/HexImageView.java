/*
 * Image view that clips its drawing to a hexagon inscribed in its bounds. The hexagon path is
 * rebuilt each time the size changes and is applied as a clip before the image is drawn.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture cut to a hexagon.
 */
public class HexImageView extends ImageView {

    private final Path mHexagon = new Path();

    public HexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mHexagon.reset();
        for (int corner = 0; corner < 6; corner++) {
            // Corners sit every 60 degrees starting at 30, so corners 1 and 4 land at 90 and 270
            // degrees, touching the bottom and top edges.
            double angle = Math.PI / 3 * corner + Math.PI / 6;
            // Maps unit-circle points onto the view's box; a width of 100 puts corner 0 at x ≈
            // 93.3.
            float x = (float) (width / 2.0 * (1 + Math.cos(angle)));
            float y = (float) (height / 2.0 * (1 + Math.sin(angle)));
            if (corner == 0) {
                mHexagon.moveTo(x, y);
            } else {
                mHexagon.lineTo(x, y);
            }
        }
        mHexagon.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must come before super.onDraw so the image itself is drawn only inside the
        // hexagon.
        canvas.clipPath(mHexagon);
        super.onDraw(canvas);
    }
}
