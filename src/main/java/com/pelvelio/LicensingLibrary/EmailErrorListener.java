/*
 * Opens the system chooser with an email draft. The subject names the app's package, and the body
 * is the error and the detail on separate lines.
 */
package com.pelvelio.LicensingLibrary;

import android.content.Intent;
import android.view.View;

/**
 * "Send Error Details": opens a mail with the error and its detail.
 */
class EmailErrorListener implements View.OnClickListener
{
	final MobirooActivity owner;
	final String error;
	final String detail;

	EmailErrorListener(MobirooActivity owner, String error, String detail)
	{
		this.owner = owner;
		this.error = error;
		this.detail = detail;
	}

	public void onClick(View v)
	{
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type keeps the chooser to apps that handle email.
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, "Initialization Error: " + owner.getPackageName());
		mail.putExtra(Intent.EXTRA_TEXT, error + "\n" + detail);
		owner.startActivity(Intent.createChooser(mail, "Send Error Details"));
	}
}
