/*
 * Holds one popup entry: id tells the listener's items apart, title and iconRes draw the row, and
 * selected keeps it highlighted.
 */
package unnamed;

/**
 * One entry of an OptionsPopup.
 */
public class PopupItem {
	public final int id;
	public final String title;
	public final int iconRes;
	public boolean selected;

	public PopupItem(int id, String title, int iconRes) {
		this.id = id;
		this.title = title;
		this.iconRes = iconRes;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}
}
