/*
 * Two constants, SQUARE and ROUND, with no fields or behaviour.
 */
package app.ui.listeners2;

public enum ControlItem
{
	SQUARE,

	ROUND;
}
