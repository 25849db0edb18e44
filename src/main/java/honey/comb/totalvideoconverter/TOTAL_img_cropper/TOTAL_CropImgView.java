/*
 * Keeps the crop box in bitmap pixels and converts it to view coordinates only for drawing and
 * touch tests. The conversion uses the rect the drawable occupies after the image matrix and
 * padding. A touch down picks a corner or the inside of the box and records the finger point and a
 * copy of the box. Each move rebuilds the box from that copy plus the total drag, clamped to the
 * bitmap and to a minimum of one tenth of each side. getCroppedImage cuts the box out of the
 * bitmap and writes its fractions into MediaUtils static fields for other code to read.
 */
package honey.comb.totalvideoconverter.TOTAL_img_cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.MediaUtils;

/**
 * ImageView that shows a bitmap (FIT_CENTER) with a movable / resizable crop box on top.
 * The box is kept in bitmap pixel coordinates.
 */
public class TOTAL_CropImgView extends ImageView {

    /**
     * Which part of the box the current gesture holds; set on ACTION_DOWN and cleared on up,
     * cancel or a new bitmap.
     */
    private static final int GRAB_NONE = 0;
    private static final int GRAB_MOVE = 1;
    private static final int GRAB_TOP_LEFT = 2;
    private static final int GRAB_TOP_RIGHT = 3;
    private static final int GRAB_BOTTOM_LEFT = 4;
    private static final int GRAB_BOTTOM_RIGHT = 5;

    private Bitmap bitmap;
    private RectF box;                       // crop box in bitmap pixels
    /**
     * Copy of box at ACTION_DOWN; each move applies the whole drag to this copy, not to the
     * current box, so small errors from earlier moves don't add up.
     */
    private final RectF startBox = new RectF();
    private float downX, downY;              // finger position at ACTION_DOWN, in bitmap pixels
    private int grab = GRAB_NONE;

    private float touchRadius;               // px
    private Paint borderPaint;
    private Paint dimPaint;

    public TOTAL_CropImgView(Context context) {
        super(context);
        init();
    }

    public TOTAL_CropImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // 24 dp: a finger within this distance of a corner grabs that corner.
        touchRadius = 24f * density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f * density);
        borderPaint.setColor(Color.WHITE);
        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        // Black at about 60% alpha (0x99 of 0xFF).
        dimPaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // Drops any drag in progress, since its start box belonged to the old bitmap.
        grab = GRAB_NONE;
        if (bm != null) {
            float w = bm.getWidth();
            float h = bm.getHeight();
            // Starts at the middle 80% of each side; e.g. a 1000x500 bitmap gets the box (100, 50,
            // 900, 450).
            box = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        } else {
            box = null;
        }
        // The super call sets the drawable that getDisplayRect measures, so drawing works right
        // after.
        super.setImageBitmap(bm);
        invalidate();
    }

    /** Rect (view coordinates) where the drawable is actually drawn, or null. */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        // Nothing to map until a drawable with a real size exists, e.g. before setImageBitmap.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image matrix holds the drawable's scale and offset inside the content area, but not
        // the padding, which is added next.
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        // Empty while the view is not laid out; callers then skip drawing and touches.
        if (r.width() <= 0 || r.height() <= 0) {
            return null;
        }
        return r;
    }

    /** Maps a rect from bitmap pixels to view coordinates. */
    private RectF toView(RectF src, RectF disp) {
        // Separate x and y scales; e.g. a 1000 px wide bitmap shown 500 px wide gives sx = 0.5, so
        // box.left 100 maps to disp.left + 50.
        float sx = disp.width() / bitmap.getWidth();
        float sy = disp.height() / bitmap.getHeight();
        return new RectF(disp.left + src.left * sx, disp.top + src.top * sy,
                disp.left + src.right * sx, disp.top + src.bottom * sy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || box == null) {
            return;
        }
        RectF disp = getDisplayRect();
        if (disp == null) {
            return;
        }
        RectF v = toView(box, disp);
        // dim the image outside the box
        canvas.drawRect(disp.left, disp.top, disp.right, v.top, dimPaint);
        canvas.drawRect(disp.left, v.bottom, disp.right, disp.bottom, dimPaint);
        // The top and bottom bands span the full width, and the side bands only the box height, so
        // no area is dimmed twice.
        canvas.drawRect(disp.left, v.top, v.left, v.bottom, dimPaint);
        canvas.drawRect(v.right, v.top, disp.right, v.bottom, dimPaint);
        // The border is drawn last so it sits over the dim bands.
        canvas.drawRect(v, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || box == null) {
            return false;
        }
        RectF disp = getDisplayRect();
        if (disp == null) {
            return false;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Touch point in bitmap pixels; it can fall outside the bitmap, and the clamps in
        // updateBox bring the box back inside.
        float bx = (event.getX() - disp.left) * bw / disp.width();
        float by = (event.getY() - disp.top) * bh / disp.height();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The grab is decided in view coordinates, so the touch radius stays in screen
                // pixels whatever the bitmap size.
                grab = findGrab(event.getX(), event.getY(), toView(box, disp));
                if (grab == GRAB_NONE) {
                    // Returning false on a miss means no further events of this gesture reach this
                    // view, so other views can use it.
                    return false;
                }
                downX = bx;
                downY = by;
                startBox.set(box);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (grab == GRAB_NONE) {
                    return false;
                }
                // Total drag from the down point; e.g. a finger now 30 bitmap px right of downX
                // gives dx = 30.
                updateBox(bx - downX, by - downY, bw, bh);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean handled = grab != GRAB_NONE;
                grab = GRAB_NONE;
                return handled;
            }
            default:
                // Other actions, such as a second finger, are consumed only while a grab is
                // active.
                return grab != GRAB_NONE;
        }
    }

    /** Nearest corner within the touch radius, else move if inside the box. */
    private int findGrab(float x, float y, RectF v) {
        float[][] corners = {
                {v.left, v.top}, {v.right, v.top}, {v.left, v.bottom}, {v.right, v.bottom}};
        int[] ids = {GRAB_TOP_LEFT, GRAB_TOP_RIGHT, GRAB_BOTTOM_LEFT, GRAB_BOTTOM_RIGHT};
        int best = GRAB_NONE;
        // Starting at the radius means only corners within it count; the nearest wins, and on a
        // tie the later corner in the array wins because of <=.
        float bestDist = touchRadius;
        for (int i = 0; i < 4; i++) {
            float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (d <= bestDist) {
                bestDist = d;
                best = ids[i];
            }
        }
        if (best != GRAB_NONE) {
            return best;
        }
        // A touch inside the box but away from the corners moves the whole box.
        return v.contains(x, y) ? GRAB_MOVE : GRAB_NONE;
    }

    /** Applies a drag of (dx, dy) bitmap pixels to the box grabbed at ACTION_DOWN. */
    private void updateBox(float dx, float dy, float bw, float bh) {
        // A resized side never gets shorter than 10% of that bitmap side.
        float minW = bw * 0.1f;
        float minH = bh * 0.1f;
        RectF s = startBox;
        switch (grab) {
            case GRAB_MOVE: {
                // Keeps the whole box inside the bitmap; e.g. bitmap width 1000 and box width 800
                // limit left to 0..200.
                float left = clamp(s.left + dx, 0, bw - s.width());
                float top = clamp(s.top + dy, 0, bh - s.height());
                box.set(left, top, left + s.width(), top + s.height());
                break;
            }
            case GRAB_TOP_LEFT:
                // Only the grabbed corner moves; the opposite edges stay at their start values.
                box.set(clamp(s.left + dx, 0, s.right - minW), clamp(s.top + dy, 0, s.bottom - minH),
                        s.right, s.bottom);
                break;
            case GRAB_TOP_RIGHT:
                box.set(s.left, clamp(s.top + dy, 0, s.bottom - minH),
                        clamp(s.right + dx, s.left + minW, bw), s.bottom);
                break;
            case GRAB_BOTTOM_LEFT:
                box.set(clamp(s.left + dx, 0, s.right - minW), s.top,
                        s.right, clamp(s.bottom + dy, s.top + minH, bh));
                break;
            case GRAB_BOTTOM_RIGHT:
                box.set(s.left, s.top,
                        clamp(s.right + dx, s.left + minW, bw), clamp(s.bottom + dy, s.top + minH, bh));
                break;
            default:
                break;
        }
    }

    /**
     * If min exceeds max, min wins.
     */
    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(v, max));
    }

    /**
     * Returns the part of the bitmap inside the crop box and stores the box, as fractions
     * of the bitmap size, in MediaUtils.offsetX/offsetY/ratioX/ratioY. Null if no bitmap.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || box == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Rounds and clamps so createBitmap gets a region inside the bitmap of at least 1x1; e.g.
        // box (100.4, 50, 900.6, 450) on 1000x500 gives x 100 and w 801.
        int x = Math.max(0, Math.min(Math.round(box.left), bw - 1));
        int y = Math.max(0, Math.min(Math.round(box.top), bh - 1));
        int w = Math.max(1, Math.min(Math.round(box.right) - x, bw - x));
        int h = Math.max(1, Math.min(Math.round(box.bottom) - y, bh - y));
        // Fractions of the bitmap size; with x 100 and w 801 on 1000 px, offsetX is 0.1 and ratioX
        // is 0.801.
        MediaUtils.offsetX = (float) x / bw;
        MediaUtils.offsetY = (float) y / bh;
        MediaUtils.ratioX = (float) w / bw;
        MediaUtils.ratioY = (float) h / bh;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
