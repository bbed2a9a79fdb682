/*
 * Stand-in for the arrow download button library, which is not served: a round button with a
 * down arrow; startAnimating() turns it into a download under way, setProgress(percent) shows how
 * far, and reset() brings the arrow back.
 */
package com.fenjuly.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArrowDownloadButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean downloading;
    private float progress;

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void startAnimating() {
        downloading = true;
        progress = 0;
        invalidate();
    }

    public void setProgress(float percent) {
        progress = percent;
        invalidate();
    }

    public void reset() {
        downloading = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - 4;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        if (downloading) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 12f);
            canvas.drawArc(new RectF(cx - r * 0.7f, cy - r * 0.7f, cx + r * 0.7f, cy + r * 0.7f),
                    -90, 360 * progress / 100f, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size / 6f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((int) progress + "%", cx, cy + size / 18f, paint);
        } else {
            Path arrow = new Path();
            arrow.moveTo(cx - r * 0.15f, cy - r * 0.5f);
            arrow.lineTo(cx + r * 0.15f, cy - r * 0.5f);
            arrow.lineTo(cx + r * 0.15f, cy);
            arrow.lineTo(cx + r * 0.4f, cy);
            arrow.lineTo(cx, cy + r * 0.5f);
            arrow.lineTo(cx - r * 0.4f, cy);
            arrow.lineTo(cx - r * 0.15f, cy);
            arrow.close();
            canvas.drawPath(arrow, paint);
        }
    }
}
