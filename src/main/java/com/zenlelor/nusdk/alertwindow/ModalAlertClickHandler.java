package com.zenlelor.nusdk.alertwindow;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * This abstract class is to centralize the common functionality for onClick related to various types of 
 * subclasses of AlertDialog, so that the onClick logic will execute the common onModalXXXX methods.
 */
abstract public class ModalAlertClickHandler implements DialogInterface.OnClickListener
{

	/**
	 * Maps the three standard dialog buttons to the abstract hooks; any other value is ignored, so
	 * list-item clicks call no hook.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case AlertDialog.BUTTON_POSITIVE:
				onModalPositive(dialog);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				onModalNegative(dialog);
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				onModalNeutral(dialog);
				break;
		}
	}

	/**
	 * Place any code that is to be executed when this is clicked here.
	 * 
	 * @param dialog
	 *            The dialog
	 */
	public abstract void onModalPositive(DialogInterface dialog);

	/**
	 * Place any code that is to be executed when this is clicked here.
	 * 
	 * @param dialog
	 *            The dialog
	 */
	public abstract void onModalNegative(DialogInterface dialog);

	/**
	 * Place any code that is to be executed when this is clicked here.
	 * 
	 * @param dialog
	 *            The dialog
	 */
	public abstract void onModalNeutral(DialogInterface dialog);

}
