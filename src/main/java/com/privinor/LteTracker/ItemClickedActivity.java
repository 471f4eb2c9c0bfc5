/*
 * Shows one stored measurement whose fields all arrive as string extras from the calling screen,
 * adding units to the speed and latency values. The back button returns RESULT_OK with the
 * received intent unchanged. The delete button first removes the row named by the "rowId" extra
 * through LteDataDbAdapter, then returns the same way. The result code and returned extras are
 * therefore identical for both buttons.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privinor.LteTracker.database.LteDataDbAdapter;

public class ItemClickedActivity extends Activity
{
	private TextView mTextItemTitle;
	private TextView mTextDownload;
	private TextView mTextUpload;
	private TextView mTextPing;
	private TextView mTextNetwork;
	private TextView mTextServer;
	private TextView mTextLatitude;
	private TextView mTextLongitude;
	private TextView mTextAddress;
	private TextView mTextIP;
	private static final String TAG = "[LteDataDbAdapter]";

	private String date;
	private String devmodel;
	private String devtype;
	private String networktype;
	private String devtelecom;
	private String latitude;
	private String longitude;

	private String down;
	private String up;
	private String latency;
	private String loss;
	private String rowId;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemclicked);
		Intent intent = getIntent();
		// rowId is kept as the string key later passed to deleteLteData; any extra the caller did
		// not put is null here.
		rowId = intent.getStringExtra("rowId");
		networktype = intent.getStringExtra("networktype");
		devtype = intent.getStringExtra("devtype");
		devmodel = intent.getStringExtra("devmodel");
		devtelecom = intent.getStringExtra("devtelecom");
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");

		
		down = intent.getStringExtra("down");
		up = intent.getStringExtra("up");
		latency = intent.getStringExtra("latency");
		loss = intent.getStringExtra("loss");
		address = intent.getStringExtra("address");
		date = intent.getStringExtra("date");

		// Title
		mTextItemTitle = (TextView) findViewById(R.id.item_clicked_title);
		mTextItemTitle.setText(date);

		mTextDownload = (TextView) findViewById(R.id.textdownload);
		// String concatenation turns a missing extra into the text "null[Mbps]" rather than
		// failing; the same holds for upload and ping.
		mTextDownload.setText(down + "[Mbps]");

		mTextUpload = (TextView) findViewById(R.id.textupload);
		mTextUpload.setText(up + "[Mbps]");

		mTextPing = (TextView) findViewById(R.id.textping);
		mTextPing.setText(latency + "[ms]");

		mTextNetwork = (TextView) findViewById(R.id.textnetwork);
		mTextNetwork.setText(networktype);

		mTextServer = (TextView) findViewById(R.id.textserver);
		// The server line is fixed text and does not come from the intent.
		mTextServer.setText("http://ltespeed.sample-host.example");

		mTextLatitude = (TextView) findViewById(R.id.textlatitude);
		mTextLatitude.setText(latitude);

		mTextLongitude = (TextView) findViewById(R.id.textlongitude);
		mTextLongitude.setText(longitude);

		mTextAddress = (TextView) findViewById(R.id.textaddress);
		mTextAddress.setText(address);

		// 뒤로(<<) 버튼
		ImageButton mBack = (ImageButton) findViewById(R.id.btn_back);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				
				// Passing back the received intent hands the caller its own extras, such as rowId,
				// in onActivityResult.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		// 삭제 버튼
		ImageButton mDelete = (ImageButton) findViewById(R.id.btn_delete);

		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				LteDataDbAdapter lteMeasurementDB = new LteDataDbAdapter(ItemClickedActivity.this);
				// The adapter is opened and closed around this single delete, so no database
				// connection outlives the click.
				lteMeasurementDB.open();
				lteMeasurementDB.deleteLteData(rowId);
				lteMeasurementDB.close();
				setResult(RESULT_OK, getIntent());
				// Finishing right after the delete means this screen never goes on showing a
				// removed row.
				finish();
			}
		});
	}
}
