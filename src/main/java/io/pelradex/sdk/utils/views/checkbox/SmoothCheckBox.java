/*
 * Draws a rounded box filled and bordered according to the checked state, with a tick whose drawn
 * length follows `progress` from 0 to 1. `setChecked` records the new state, then either moves
 * `progress` straight to 0 or 1 or runs a 200 ms animator from the current `progress`, redrawing
 * on each step. The listener hears of a change from `setChecked` at once, while the animation is
 * still running.
 */
package io.pelradex.sdk.utils.views.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round-cornered check box drawn on a canvas: checked is a green box with a white tick drawn in,
 * unchecked a white box with a grey border. A click toggles it.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF388E3C;
    private static final int UNCHECKED_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();
    /**
     * Changes only through `setChecked`, which also moves `progress` toward this value.
     */
    private boolean checked;
    // How much of the tick is drawn: 0 none, 1 all of it; animated in between.
    private float progress;
    /**
     * Kept so the next `setChecked` can cancel a run still in progress; otherwise two animators
     * would write `progress` in turn.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public void toggle() {
        setChecked(!checked, true);
    }

    /**
     * The animation starts from the current `progress`, so a reversal midway continues from there:
     * unchecking at 0.6 animates 0.6 to 0. Setting the same value again redraws but does not
     * notify.
     */
    public void setChecked(boolean checked, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        boolean changed = this.checked != checked;
        this.checked = checked;
        float target = checked ? 1f : 0f;
        if (animate) {
            // The duration is 200 ms however short the distance left to cover.
            animator = ValueAnimator.ofFloat(progress, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
        if (changed && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 2 dp in pixels. The box is inset by it on every side so the border, which
        // is stroked on the edge, stays inside the view.
        float stroke = getResources().getDisplayMetrics().density * 2;
        box.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The corner radius is a sixth of the width: a 60 px view gets 10 px corners.
        float corner = getWidth() / 6f;

        // The paint is shared, so its style, colour and width are set again on each draw before
        // use.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? CHECKED_COLOR : Color.WHITE);
        canvas.drawRoundRect(box, corner, corner, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? Color.WHITE : UNCHECKED_COLOR);
        canvas.drawRoundRect(box, corner, corner, paint);

        if (progress > 0) {
            // The tick is drawn as far as the animation has got.
            float w = getWidth(), h = getHeight();
            tick.reset();
            tick.moveTo(w * 0.25f, h * 0.5f);
            // The first 40% of `progress` draws the short leg toward (0.42w, 0.7h). At 0.2, f =
            // 0.5 and the end is (0.335w, 0.6h). After that, the long leg runs toward (0.76w,
            // 0.3h); at 0.7, f = 0.5 and it ends at (0.59w, 0.5h).
            if (progress < 0.4f) {
                float f = progress / 0.4f;
                tick.lineTo(w * (0.25f + 0.17f * f), h * (0.5f + 0.2f * f));
            } else {
                float f = (progress - 0.4f) / 0.6f;
                tick.lineTo(w * 0.42f, h * 0.7f);
                tick.lineTo(w * (0.42f + 0.34f * f), h * (0.7f - 0.4f * f));
            }
            // The colour is left from the border, so while unchecking animates, the tick shrinks
            // in the unchecked border colour.
            paint.setStrokeWidth(stroke * 1.5f);
            canvas.drawPath(tick, paint);
        }
    }
}
