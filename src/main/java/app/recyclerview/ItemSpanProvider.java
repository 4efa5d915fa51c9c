/*
 * Declares one lookup from an adapter position to an int span size.
 */
package app.recyclerview;

public interface ItemSpanProvider {
	int spanSizeAt(int position);
}
