package com.pelvelio.LicensingLibrary;

import android.widget.TextView;

import com.zenlelor.drm.R;

/**
 * T-Mobile licence screen. The carrier's licence service no longer answers, so the check reports
 * not licensed.
 */
public class TMobileDRMActivity extends BaseLicenseScreen
{
	@Override
	public void setLicensing(DRMLicensing licensing)
	{
		super.setLicensing(licensing);
		licensing.setContentView(R.layout.drmmenu);
		((TextView)licensing.findViewById(R.id.drm_menu_text)).setText(R.string.license_not_found);
		// Always reported as not licensed (-1), and no licence service is asked.
		handleResult(-1);
	}
}
