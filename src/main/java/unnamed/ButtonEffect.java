package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks a view while it is pressed and runs its click listener.
 */
public class ButtonEffect implements View.OnTouchListener {
	public final View view;
	public float scale = 1f;

	public ButtonEffect(View view) {
		this.view = view;
	}

	public static ButtonEffect attachTo(View view) {
		ButtonEffect effect = new ButtonEffect(view);
		view.setOnTouchListener(effect);
		return effect;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/** Returns false, so the view still handles the touch and clicks. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			v.setScaleX(scale);
			v.setScaleY(scale);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			v.setScaleX(1f);
			v.setScaleY(1f);
		}
		return false;
	}
}
