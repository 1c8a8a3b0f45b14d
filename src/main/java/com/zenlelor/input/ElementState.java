package com.zenlelor.input;

/**
 * State of one controller element (button or stick) as the controllers report it to their delegate.
 */
public class ElementState
{
	/**
	 * Stays NWIC_ILLEGAL until a controller fills in the element.
	 */
	public NWIC_Element element = NWIC_Element.NWIC_ILLEGAL;
	public boolean isAxisElement;
	public boolean isValid;
	public boolean isPressed;
	public float axisX;
	public float axisY;
	public float value;
	public long timestamp;
}
