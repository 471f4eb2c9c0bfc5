/*
 * Shows the installed version next to the latest version reported by the settings screen's server
 * check, and offers an update when one exists. The extras "version" and "isUpdate" come from
 * PrefActivityFromResource. The update button is shown only when isUpdate is true. Tapping it
 * opens a confirmation dialog whose positive button sends the user to the store listing for this
 * app's package and closes the activity, while the negative button only dismisses the dialog.
 */
package com.privinor.LteTracker.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privinor.LteTracker.R;

public class VersionUpdateActivity extends Activity {

	private ImageButton mBtnUpdate;
	private TextView mTxtCurrent;
	private TextView mTxtUpdate;
	private TextView mTitle;
	
	private boolean isUpdate;
	private String mUpVersion;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update);
       
        mTxtCurrent = (TextView) findViewById(R.id.current_version);
        mTxtUpdate = (TextView) findViewById(R.id.update_version);
        mBtnUpdate = (ImageButton) findViewById(R.id.btn_update);
        mTitle = (TextView) findViewById(R.id.title);

        Intent intent = getIntent();
        mTitle.setText("Ver.");
        
        // The extra is null when the server check had not stored a version before the click. In
        // that case a fixed message is shown instead. Otherwise surrounding whitespace left over
        // from the server line is trimmed.
        if(intent.getStringExtra("version") != null){
        	mUpVersion = intent.getStringExtra("version").trim();
        }else {
        	mUpVersion = "version not find.";
        }
        
        // Defaults to false when the extra is missing, which hides the update button.
        isUpdate = intent.getBooleanExtra("isUpdate", false);

        mTxtCurrent.setText(getString(R.string.current_version) + " : " + getVersionNumber());
        mTxtUpdate.setText(getString(R.string.latest_version) + " : " + mUpVersion);

        // INVISIBLE rather than GONE keeps the button's space in the layout, so the text does not
        // shift.
        if(isUpdate)
        	mBtnUpdate.setVisibility(View.VISIBLE);
        else
        	mBtnUpdate.setVisibility(View.INVISIBLE);
        
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(VersionUpdateActivity.this);
				alert.setTitle(getString(R.string.update_info));
				// The message stacks the update text, then the installed version, then the latest
				// version, separated by line breaks.
				alert.setMessage(getString(R.string.update_comment) + "\n\n"
						+ getString(R.string.current_version) + getVersionNumber() + "\n"
						+ getString(R.string.latest_version) + " : " + mUpVersion);
				alert.setPositiveButton(getString(R.string.update),
						new DialogInterface.OnClickListener() { 
							// Positive button 이벤트입니다.
							public void onClick(DialogInterface dialog, int which) { 
								Intent marketIntent = new Intent (Intent.ACTION_VIEW);
								// The market scheme opens the store app's details page for this
								// package.
								marketIntent.setData(Uri.parse("market://details?id=com.privinor.LteTracker"));
								startActivity(marketIntent);
								// Finishes after handing off to the store, so returning does not
								// land on this screen again.
								finish();
							}
						});

				// Negative Button 추가합니다.
				alert.setNegativeButton(getString(R.string.close),
						new DialogInterface.OnClickListener() {
							// Negative button 이벤트입니다.
							public void onClick(DialogInterface dialog, int which) {
								// Does nothing more, so the dialog just closes and the activity
								// stays open.
								return;
							}
						});

				alert.show();
			}
		});
    }    
	
    /**
     * get versionnumber for Application
     * 
     * @return version string, or "?" if there is no version info
     * 
     */
    private String getVersionNumber() {
        // Same lookup as in PrefActivityFromResource: it returns the installed versionName, or "?"
        // if the package is not found.
        String version = "?";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
