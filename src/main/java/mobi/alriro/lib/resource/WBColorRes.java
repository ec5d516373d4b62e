/*
 * Color resource that holds one int color, set either directly or resolved from a color resource
 * ID.
 */
package mobi.alriro.lib.resource;

public class WBColorRes extends WBRes {
	private int colorValue;

	public WBColorRes() {
	}

	public int getColorValue() {
		return colorValue;
	}

	public void setColorValue(int colorValue) {
		this.colorValue = colorValue;
	}

	public void setColorID(int colorID) {
		this.colorValue = getResources().getColor(colorID);
	}
}
