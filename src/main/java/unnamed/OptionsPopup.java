/*
 * Builds a popup of one TextView row per PopupItem, stacked by the LinearLayout orientation given
 * at construction, and opens it below an anchor view. Colors, items and the listener are read only
 * when show builds the rows, so set them before calling show. A tap dismisses the current window
 * first and then passes the row's item to the listener. backgroundColor and textColor copy the
 * static defaults when each instance is created, so changing a default affects only popups made
 * afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A popup at an anchor view listing items with their icons. A tap passes the item to the listener
 * and closes the popup.
 */
public class OptionsPopup {
	/**
	 * Copied into each new popup's fields by their initializers; already built popups keep their
	 * own copies.
	 */
	public static int defaultBackgroundColor = 0xFFFFFFFF, defaultTextColor = 0xFF000000;

	public interface OnItemClickListener {
		void onItemClick(PopupItem item);
	}

	public final Context context;
	public final int orientation;
	public final ArrayList<PopupItem> items = new ArrayList<>();
	/**
	 * highlightColor gets its starting value in the constructor, not here.
	 */
	public int backgroundColor = defaultBackgroundColor, textColor = defaultTextColor, highlightColor;
	public OnItemClickListener listener;
	public PopupWindow window;

	/** orientation is LinearLayout's: 0 lays the items in a row, 1 in a column. */
	public OptionsPopup(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
		// Field initializers run before this line, so highlightColor equals the default
		// background; until setHighlightColor is called, pressed and selected rows look the same
		// as the others.
		highlightColor = backgroundColor;
	}

	public static void setDefaultBackgroundColor(int color) {
		defaultBackgroundColor = color;
	}

	public static void setDefaultTextColor(int color) {
		defaultTextColor = color;
	}

	public void setBackgroundColorRes(int colorRes) {
		// The two-argument getColor resolves the resource without a theme; the new color shows
		// only on the next show.
		backgroundColor = context.getResources().getColor(colorRes, null);
	}

	public void setTextColorRes(int colorRes) {
		textColor = context.getResources().getColor(colorRes, null);
	}

	/** The background of a pressed or selected item. */
	public void setHighlightColor(int color) {
		highlightColor = color;
	}

	public void addItems(PopupItem... newItems) {
		items.addAll(Arrays.asList(newItems));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(orientation);
		layout.setBackgroundColor(backgroundColor);
		// 12 dp turned into pixels; with density 2.0 this is 24 px, and the cast truncates
		// fractional results.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (final PopupItem item : items) {
			TextView row = new TextView(context);
			row.setText(item.title);
			row.setTextColor(textColor);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setCompoundDrawablePadding(padding);
			// Puts the icon at the left of the text at its own size; an iconRes of 0 leaves the
			// row without an icon.
			row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
			// A StateListDrawable uses the first state set that matches, so the pressed entry must
			// come before the empty set, which matches every state; a selected item keeps the
			// highlight even when it is not pressed.
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlightColor));
			background.addState(new int[0], new ColorDrawable(item.selected ? highlightColor : backgroundColor));
			row.setBackground(background);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The window is closed before the listener runs, and a null listener just
					// closes the popup.
					window.dismiss();
					if (listener != null) {
						listener.onItemClick(item);
					}
				}
			});
			layout.addView(row);
		}
		// Each show builds a new window and stores it in window; focusable true lets the popup
		// take focus, so key presses such as Back go to it.
		window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
		// Opens the popup just below the anchor, aligned with its left edge.
		window.showAsDropDown(anchor);
	}
}
