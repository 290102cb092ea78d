// Stand-in for com.iarcuschin.simpleratingbar.SimpleRatingBar (not served here), written from the
// app's callers: a row of five stars with a rating from 0 to 5, set by touch in half-star steps
// unless it is an indicator. A touch that ends on the bar still clicks it.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The layout's srb_ attributes (star count, star size, colours, rating, step size, indicator) are
 * not read in this stub, so every bar has five stars and starts at 0, unlike the library, which
 * takes these from the XML.
 */
public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private static final int FILLED = Color.rgb(255, 179, 0);
    private static final int EMPTY = Color.rgb(204, 204, 204);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private boolean indicator;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    public float getRating() {
        return rating;
    }

    /** Clamped to 0..5. */
    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
    }

    /** An indicator only shows its rating: touches neither change it nor click the bar. */
    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24dp stars by default.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = starCell();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(cell, height);
        float top = getPaddingTop() + (height - size) / 2f;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2f;
            buildStar(left, top, size);
            paint.setColor(EMPTY);
            canvas.drawPath(star, paint);
            // The filled part: a whole star, or the left part of one for a fraction.
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(FILLED);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setRating(ratingAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()));
                performClick();
                return true;
            default:
                return true;
        }
    }

    /** The rating for a touch at x, rounded up to the next half star. */
    private float ratingAt(float x) {
        float cell = starCell();
        if (cell <= 0f) {
            return rating;
        }
        float stars = (x - getPaddingLeft()) / cell;
        // Touches always snap up to half stars here, while the library steps by its configurable
        // step size.
        return (float) Math.ceil(stars * 2f) / 2f;
    }

    private float starCell() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
    }

    /** A five-pointed star inside the square at (left, top) with the given side. */
    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
