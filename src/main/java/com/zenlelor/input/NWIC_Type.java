package com.zenlelor.input;

/**
 * Controller back ends that NwInputControllerLib can install.
 */
public enum NWIC_Type
{
	/**
	 * Ordinals follow declaration order; reordering changes any ordinal passed elsewhere.
	 */
	NWIC_TYPE_MOGA,
	NWIC_TYPE_HID
}
