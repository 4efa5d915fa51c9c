/*
 * Callbacks a page exchanges with a source: colors, attachment, active state, refresh.
 */
package veldenia.ambi.pages;

public interface PageCallback {
	void setColors(PageCallback source, float[] colors);

	void attach(PageCallback source);

	boolean isActive();

	void setActive(PageCallback source, boolean active);

	void refresh();

}
