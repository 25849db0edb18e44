/*
 * Draws a track with a highlighted span between two thumbs and lets the user drag either thumb,
 * reporting each change through OnSeekBarChangeListener. Values map linearly from 0..maxValue to x
 * positions inset by pad on each side, so a thumb at either end is fully visible. clampLeft and
 * clampRight keep the thumbs minDiff apart where the range allows, and setSliceBlocked turns
 * dragging off. startPlaying runs a self-posting timer that moves a red mark from a start value
 * toward the right thumb in real time, and detaching the view stops it.
 */
package honey.comb.totalvideoconverter.TOTAL_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range bar with a left and a right thumb. All values are milliseconds of the video.
 */
public class TOTAL_TrimVideoImgview extends View {

    public interface OnSeekBarChangeListener {
        void onRangeChanged(int left, int right);
    }

    private static final int THUMB_NONE = 0;
    private static final int THUMB_LEFT = 1;
    private static final int THUMB_RIGHT = 2;
    /**
     * Timer interval for the play mark; the position comes from elapsed time, so a late tick
     * doesn't slow the mark.
     */
    private static final long PLAY_STEP_MS = 50L;

    private OnSeekBarChangeListener listener;
    private int maxValue;
    private int left;
    private int right;
    /**
     * Smallest gap allowed between the thumbs, in milliseconds.
     */
    private int minDiff;
    private boolean sliceBlocked;
    private int activeThumb = THUMB_NONE;

    private boolean playing;
    /**
     * playFrom and playStartTime anchor the mark: position = playFrom + time since start.
     */
    private int playFrom;
    private int playPosition;
    private long playStartTime;

    private float pad;          // thumb half width, px
    private float touchRadius;  // px
    private Paint trackPaint;
    private Paint rangePaint;
    private Paint thumbPaint;
    private Paint playPaint;

    private final Runnable playTick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - playStartTime;
            // E.g. from 2000 after 1500 ms with right at 3000: 3500 is capped to 3000; the sum is
            // computed in long before the cast.
            playPosition = (int) Math.min((long) playFrom + elapsed, (long) right);
            invalidate();
            // Stops reposting once the mark reaches the right thumb; playing stays true, so the
            // mark is still drawn there.
            if (playPosition < right) {
                postDelayed(this, PLAY_STEP_MS);
            }
        }
    };

    public TOTAL_TrimVideoImgview(Context context) {
        super(context);
        init();
    }

    public TOTAL_TrimVideoImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        pad = 12f * density;
        touchRadius = 24f * density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4f * density);
        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint.setColor(0xFF2196F3);
        rangePaint.setStrokeWidth(4f * density);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(0xFF303F9F);
        playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playPaint.setColor(Color.RED);
        playPaint.setStrokeWidth(2f * density);
    }

    public void setSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int max) {
        // Negative maxima become 0; the thumbs are pulled in to fit without notifying the
        // listener.
        maxValue = Math.max(0, max);
        if (right > maxValue) {
            right = maxValue;
        }
        if (left > right) {
            left = right;
        }
        invalidate();
    }

    public void setLeftProgress(int value) {
        // Clamped against the current right thumb, so with both at 0 a left value holds only after
        // right is set; e.g. right 5000 and minDiff 1000 cap left at 4000.
        left = clampLeft(value);
        notifyRange();
    }

    public void setRightProgress(int value) {
        right = clampRight(value);
        notifyRange();
    }

    public int getLeftProgress() {
        return left;
    }

    public void setProgressMinDiff(int diff) {
        minDiff = Math.max(0, diff);
    }

    public void setSliceBlocked(boolean blocked) {
        // Blocking also drops a drag in progress, and onTouchEvent then refuses events.
        sliceBlocked = blocked;
        if (blocked) {
            activeThumb = THUMB_NONE;
        }
    }

    /** Shows the playing mark at {@code from} and advances it in real time up to the right thumb. */
    public void startPlaying(int from) {
        // Removes a pending tick first, so a restart leaves one timer.
        removeCallbacks(playTick);
        playing = true;
        playFrom = from;
        playPosition = from;
        playStartTime = SystemClock.uptimeMillis();
        postDelayed(playTick, PLAY_STEP_MS);
        invalidate();
    }

    public void stopPlaying() {
        removeCallbacks(playTick);
        playing = false;
        invalidate();
    }

    // left in [0, right - minDiff], never negative
    private int clampLeft(int value) {
        return Math.max(0, Math.min(value, right - minDiff));
    }

    // right in [left + minDiff, max], never above max
    private int clampRight(int value) {
        // When left + minDiff exceeds maxValue, the result is maxValue.
        return Math.max(0, Math.min(Math.max(value, left + minDiff), maxValue));
    }

    private void notifyRange() {
        if (listener != null) {
            listener.onRangeChanged(left, right);
        }
        invalidate();
    }

    private float valueToX(int value) {
        if (maxValue <= 0) {
            return pad;
        }
        // Double math keeps value times width from overflowing int; e.g. width 1000, pad 30, max
        // 60000: value 30000 maps to 30 + 30000 * 940 / 60000 = 500.
        return (float) (pad + (double) value * (getWidth() - 2 * pad) / maxValue);
    }

    private int xToValue(float x) {
        float usable = getWidth() - 2 * pad;
        if (maxValue <= 0 || usable <= 0) {
            return 0;
        }
        // Inverse of valueToX, rounded and clamped, so touches past the track ends give 0 or
        // maxValue.
        long v = Math.round((double) (x - pad) * maxValue / usable);
        return (int) Math.max(0, Math.min(v, maxValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            activeThumb = THUMB_NONE;
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float lx = valueToX(left);
                float rx = valueToX(right);
                float dl = Math.abs(x - lx);
                float dr = Math.abs(x - rx);
                // The touch must be within touchRadius of a thumb; otherwise the gesture is
                // refused and the parent can use it.
                if (dl > touchRadius && dr > touchRadius) {
                    activeThumb = THUMB_NONE;
                    return false;
                }
                // When the thumbs overlap the distances tie; a touch at or left of them picks the
                // left thumb and one to the right picks the right, so they can be pulled apart.
                boolean pickLeft = dl < dr || (dl == dr && x <= lx);
                activeThumb = pickLeft ? THUMB_LEFT : THUMB_RIGHT;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activeThumb == THUMB_NONE) {
                    return false;
                }
                int value = xToValue(x);
                if (activeThumb == THUMB_LEFT) {
                    int newLeft = clampLeft(value);
                    // The listener fires only when the clamped value actually changes.
                    if (newLeft != left) {
                        left = newLeft;
                        notifyRange();
                    }
                } else {
                    int newRight = clampRight(value);
                    if (newRight != right) {
                        right = newRight;
                        notifyRange();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean handled = activeThumb != THUMB_NONE;
                activeThumb = THUMB_NONE;
                return handled;
            }
            default:
                return activeThumb != THUMB_NONE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float lx = valueToX(left);
        float rx = valueToX(right);
        canvas.drawLine(pad, cy, getWidth() - pad, cy, trackPaint);
        canvas.drawLine(lx, cy, rx, cy, rangePaint);
        // Thumbs are 2 * pad wide and up to 4 * pad tall, cut to the view height.
        float top = Math.max(0, cy - 2 * pad);
        float bottom = Math.min(getHeight(), cy + 2 * pad);
        canvas.drawRect(lx - pad, top, lx + pad, bottom, thumbPaint);
        canvas.drawRect(rx - pad, top, rx + pad, bottom, thumbPaint);
        if (playing) {
            float px = valueToX(playPosition);
            canvas.drawLine(px, 0, px, getHeight(), playPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so the runnable does not keep posting after the view leaves its
        // window.
        stopPlaying();
        super.onDetachedFromWindow();
    }
}
