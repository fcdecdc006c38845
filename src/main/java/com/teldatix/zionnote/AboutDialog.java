/*
 * Builds a plain dialog whose only content is a padded text view showing the app's name followed
 * by its version name.
 */
package com.teldatix.zionnote;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
		String version = "";
		try {
			// If the package lookup fails, the version stays empty and the text is just the name
			// and a trailing space.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView text = new TextView(context);
		text.setPadding(32, 32, 32, 32);
		text.setText(context.getString(R.string.app_name) + " " + version);
		setContentView(text);
	}
}
