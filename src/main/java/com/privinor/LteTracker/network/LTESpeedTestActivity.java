/*
 * Runs one speed test and shares its result. onCreate fills the device panel, asks MyLocation for
 * a fix that sets the coordinates and address, and loads the banner on a worker thread. Start
 * checks the connection, then measure runs on a worker thread and hands its LteDataInfo to
 * showResult on the UI thread, which saves a database row, captures the screen and opens the
 * result dialog. Both sharing routes build a FileUploadToServer from mInfo, the location fields
 * and mCapturePath, so showResult must set these before either dialog opens.
 */
package com.privinor.LteTracker.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privinor.LteTracker.EventWebViewActivity;
import com.privinor.LteTracker.LteBoardActivity;
import com.privinor.LteTracker.LteSpeedTestApplication;
import com.privinor.LteTracker.NetWorkInfo;
import com.privinor.LteTracker.R;
import com.privinor.LteTracker.database.LteDataDbAdapter;
import com.privinor.LteTracker.location.MyLocation;
import com.privinor.LteTracker.ltedatainfo.LteDataInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The speed-test tab. Shows the device, telecom, network and address; Start measures latency,
 * download and upload against the speed server off the UI thread, saves the record and offers to
 * share it as a result upload or a board post.
 */
public class LTESpeedTestActivity extends Activity
{
	private static final String TAG = "[LTESpeedTestActivity]";
	private static final String BOARD_WRITE_URL = "http://mobile-net.example/ltetracker/app_write_update.php";
	/**
	 * Size requested from download.php; the upload sends a body of UPLOAD_BYTES.
	 */
	private static final int DOWNLOAD_BYTES = 2 * 1024 * 1024;
	private static final int UPLOAD_BYTES = 1024 * 1024;

	private TextView mTextDownload;
	private TextView mTextUpload;
	private TextView mTextLatency;
	private TextView mTextAddress;
	private ProgressBar mProgress;
	private View mStart;

	private MyLocation mLocation;
	private String mNetworkType;
	/**
	 * Empty until a fix arrives, so a test that finishes before then saves and uploads empty
	 * coordinates and address.
	 */
	private String mLatitude = "";
	private String mLongitude = "";
	private String mAddress = "";
	/**
	 * The last result shown; newUpload reads it, and only showResult sets it, before the dialog
	 * opens.
	 */
	private LteDataInfo mInfo;
	private String mDate;
	private String mCapturePath;
	/**
	 * Armed by the first back press and cleared by handler 2 seconds later, so the activity is
	 * left only on a second press within that window.
	 */
	private boolean mFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltespeedtest);

		mTextDownload = (TextView) findViewById(R.id.download);
		mTextUpload = (TextView) findViewById(R.id.upload);
		mTextLatency = (TextView) findViewById(R.id.latency);
		mTextAddress = (TextView) findViewById(R.id.txt_address);
		mProgress = (ProgressBar) findViewById(R.id.progressbar);
		mStart = findViewById(R.id.btnStart);

		// Set before showDevice, which picks the network logo from this value.
		mNetworkType = getNetworkType();
		showDevice(getWindow().getDecorView());

		mLocation = new MyLocation();
		mLocation.getLocation(this, new MyLocation.LocationResult() {
			@Override
			public void gotLocation(final Location location)
			{
				// A null fix leaves the coordinate fields and the address as they are.
				if (location == null)
					return;
				// The fields and the address view change on the UI thread, the same thread
				// showResult reads them on.
				runOnUiThread(new Runnable() {
					public void run()
					{
						mLatitude = String.valueOf(location.getLatitude());
						mLongitude = String.valueOf(location.getLongitude());
						mAddress = mLocation.getAddress(location.getLatitude(), location.getLongitude());
						mTextAddress.setText(mAddress);
					}
				});
			}
		});

		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (!NetWorkInfo.isConnected(LTESpeedTestActivity.this))
				{
					Toast.makeText(LTESpeedTestActivity.this, getString(R.string.no_connected), Toast.LENGTH_SHORT).show();
					return;
				}
				// Read again on every Start, since the connection may have changed after the
				// screen opened; measure stores this value with the result.
				mNetworkType = getNetworkType();
				showDevice(getWindow().getDecorView());
				// Start stays disabled and the bar shown until showResult runs, so a second press
				// cannot start an overlapping test.
				mStart.setEnabled(false);
				mProgress.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run()
					{
						LteDataInfo info = null;
						try
						{
							info = measure();
						}
						catch (IOException e)
						{
							// After an I/O failure info stays null, which showResult takes as
							// nothing to save.
							Log.e(TAG, "speed test failed", e);
						}
						final LteDataInfo result = info;
						runOnUiThread(new Runnable() {
							public void run()
							{
								showResult(result);
							}
						});
					}
				}).start();
			}
		});

		findViewById(R.id.imgview_banner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LTESpeedTestActivity.this, EventWebViewActivity.class);
				intent.putExtra("url", LteSpeedTestApplication.getEvent());
				startActivity(intent);
			}
		});
		// The config check's banner image; where none can be had, the placeholder background stays.
		new Thread(new Runnable() {
			public void run()
			{
				final Bitmap banner = LteBoardActivity.LoadImage(LteSpeedTestApplication.getBanner());
				runOnUiThread(new Runnable() {
					public void run()
					{
						((ImageView) findViewById(R.id.imgview_banner)).setImageBitmap(banner);
					}
				});
			}
		}).start();
	}

	/** "WIFI", "4G" for LTE or WiMAX, "3G" for other mobile networks, "" with no connection. */
	private String getNetworkType()
	{
		// Wi-Fi is tested first, so a phone that has both Wi-Fi and LTE reports WIFI.
		if (NetWorkInfo.IsWifiAvailable(this))
			return "WIFI";
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// LTE is read from the TelephonyManager's network type, WiMAX from NetWorkInfo.
		if (NetWorkInfo.IsWimaxAvailable(this) || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
			return "4G";
		if (NetWorkInfo.Is3GAvailable(this))
			return "3G";
		return "";
	}

	/** Fills the device, telecom and network views under root: the screen's or the dialog's. */
	private void showDevice(View root)
	{
		String telecom = LteSpeedTestApplication.getTelecom();
		((TextView) root.findViewById(R.id.dev)).setText(LteSpeedTestApplication.getModel());
		((TextView) root.findViewById(R.id.txt_telecom)).setText(telecom);

		ImageView telecomLogo = (ImageView) root.findViewById(R.id.image_telecom);
		// A telecom other than these three leaves the layout's own image; an empty network type
		// does the same below.
		if (telecom.equals("SKT"))
			telecomLogo.setImageResource(R.drawable.telecom_skt);
		else if (telecom.equals("KT"))
			telecomLogo.setImageResource(R.drawable.telecom_kt);
		else if (telecom.equals("LGU"))
			telecomLogo.setImageResource(R.drawable.telecom_lgu);

		ImageView networkLogo = (ImageView) root.findViewById(R.id.image_network);
		if (mNetworkType.equals("WIFI"))
			networkLogo.setImageResource(R.drawable.logo_wifi);
		else if (mNetworkType.equals("4G"))
			networkLogo.setImageResource(R.drawable.logo_lte);
		else if (mNetworkType.equals("3G"))
			networkLogo.setImageResource(R.drawable.logo_3g);
	}

	/**
	 * Runs on a worker thread. Latency is the time of one small request; each speed is the bytes
	 * that crossed between two traffic snapshots over the time between them.
	 */
	private LteDataInfo measure() throws IOException
	{
		LteDataInfo info = new LteDataInfo();
		String base = LteSpeedTestApplication.baseURL;

		// The timing covers opening the connection and reading the whole answer of latency.php, so
		// connection set-up counts as latency.
		long start = System.currentTimeMillis();
		read((HttpURLConnection) new URL(base + "latency.php").openConnection());
		info.setLatency(System.currentTimeMillis() - start);

		// The snapshots just before and after the request give both the counter values and the
		// elapsed time that mbps uses.
		TrafficSnapshot before = snapshot();
		long received = read((HttpURLConnection) new URL(base + "download.php?size=" + DOWNLOAD_BYTES).openConnection());
		TrafficSnapshot after = snapshot();
		// Received-byte counters for the download; read supplies the fallback count.
		info.setDownLoad(mbps(before, after, before.device.rx, after.device.rx, received));

		before = snapshot();
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "upload.php").openConnection();
		conn.setDoOutput(true);
		// With a fixed length the body is streamed as it is written instead of being buffered
		// whole first.
		conn.setFixedLengthStreamingMode(UPLOAD_BYTES);
		OutputStream out = conn.getOutputStream();
		out.write(new byte[UPLOAD_BYTES]);
		out.close();
		// The upload page answers how many bytes came.
		BufferedReader answer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "US-ASCII"));
		// The server's count is the fallback for the sent bytes, as read's count is for the
		// download.
		long sent = Long.parseLong(answer.readLine().trim());
		answer.close();
		after = snapshot();
		// Sent-byte counters for the upload.
		info.setUp(mbps(before, after, before.device.tx, after.device.tx, sent));

		info.setNetTypeName(mNetworkType);
		return info;
	}

	private TrafficSnapshot snapshot()
	{
		// Snapshots are taken for the app's own uid and package.
		return new TrafficSnapshot(this, LteSpeedTestApplication.getAppID(), LteSpeedTestApplication.getAppPackageName());
	}

	/**
	 * The counters' difference where the platform counts per uid, else the bytes that the app itself
	 * saw cross, in megabits per second over the snapshots' times.
	 */
	private static String mbps(TrafficSnapshot before, TrafficSnapshot after, long countBefore, long countAfter, long counted)
	{
		// Example: a counter going from 1,000 to 2,098,152 over 1,000 ms gives 2,097,152 bytes,
		// 16,777,216 bits, and 16,777,216 / 1,000,000 = 16.78. If the start counter is UNSUPPORTED
		// or the counter did not advance, the counted bytes are used instead.
		long bytes = countBefore == TrafficStats.UNSUPPORTED || countAfter <= countBefore ? counted : countAfter - countBefore;
		// At least 1 ms, so two snapshots with the same time cannot divide by zero.
		long millis = Math.max(1, after.device.time - before.device.time);
		// Locale.US keeps a dot as the decimal sign, whatever the phone's locale.
		return String.format(Locale.US, "%.2f", bytes * 8 / (millis * 1000.0));
	}

	/** Reads the whole answer and returns how many bytes came. */
	private static long read(HttpURLConnection conn) throws IOException
	{
		InputStream in = conn.getInputStream();
		byte[] buffer = new byte[8192];
		long count = 0;
		// read returns -1 at the end of the answer, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;)
			count += n;
		in.close();
		return count;
	}

	/** Shows and saves a finished test; after an I/O error (info null) nothing is saved. */
	private void showResult(LteDataInfo info)
	{
		// The bar and the button are restored before the null check, so a failed test also frees
		// Start.
		mProgress.setVisibility(View.INVISIBLE);
		mStart.setEnabled(true);
		if (info == null)
			return;
		// The address known at this moment is stored; a fix that arrives later does not change
		// this record.
		info.setAddress(mAddress);
		// Kept before capture and the dialog, since newUpload reads it.
		mInfo = info;
		mTextLatency.setText(info.getLatency() + " ms");
		mTextDownload.setText(info.getDownLoad() + " Mbps");
		mTextUpload.setText(info.getUp() + " Mbps");

		// A fixed-width stamp whose text order is its time order; the saved row and the dialog
		// title share it.
		mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		LteDataDbAdapter db = new LteDataDbAdapter(this);
		db.open();
		// Build.DEVICE is the device code; the model name comes from the application.
		db.createLteData(mNetworkType, Build.DEVICE, LteSpeedTestApplication.getModel(), LteSpeedTestApplication.getTelecom(),
				mLatitude, mLongitude, info.getDownLoad(), info.getUp(), String.valueOf(info.getLatency()), "", mAddress, mDate);
		db.close();

		// Captured after the result texts are set, so the image shows them; both sharing routes
		// send this path.
		mCapturePath = capture();
		showResultDialog();
	}

	/** Saves a PNG of the result screen to the app's files and returns its path. */
	private String capture()
	{
		View screen = getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The same name every time, so each test replaces the previous capture.
		File file = new File(getFilesDir(), "capture.png");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "capture failed", e);
		}
		// The path is returned even when writing failed.
		return file.getPath();
	}

	private FileUploadToServer newUpload()
	{
		// Built anew for each send from the current fields.
		return new FileUploadToServer(this, mNetworkType, LteSpeedTestApplication.getTelecom(), mLatitude, mLongitude,
				mInfo.getDownLoad(), mInfo.getUp(), String.valueOf(mInfo.getLatency()), mAddress, mCapturePath,
				LteSpeedTestApplication.getModel());
	}

	private void showResultDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		// The same filler as the screen uses, here working under the dialog's views.
		showDevice(dialog.getWindow().getDecorView());
		((TextView) dialog.findViewById(R.id.title)).setText(mDate);
		((TextView) dialog.findViewById(R.id.download)).setText(mTextDownload.getText());
		((TextView) dialog.findViewById(R.id.upload)).setText(mTextUpload.getText());
		((TextView) dialog.findViewById(R.id.latency)).setText(mTextLatency.getText());
		((TextView) dialog.findViewById(R.id.address)).setText(mAddress);

		dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// sendToServer(String) shows its own progress dialog and waits for the answer on this UI
				// thread, where a target of 11 and up has the platform stop network use unless let through
				StrictMode.ThreadPolicy policy = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					// The current policy is kept and set back after the send, so network use is
					// let through only for this call; before Gingerbread there is no StrictMode
					// and nothing changes.
					policy = StrictMode.getThreadPolicy();
					StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitNetwork().build());
				}
				newUpload().sendToServer(LteSpeedTestApplication.baseURL + "result_upload.php");
				if (policy != null)
					StrictMode.setThreadPolicy(policy);
			}
		});
		dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				showWriteForm();
			}
		});
		dialog.show();
	}

	/** The board's write form; send keeps the nickname for the comments of LteBoardViewActivity. */
	private void showWriteForm()
	{
		final Dialog form = new Dialog(this);
		form.setContentView(R.layout.writeboard);
		final SharedPreferences pref = getSharedPreferences("privinorNickName", MODE_PRIVATE);
		final EditText nickName = (EditText) form.findViewById(R.id.nickname);
		// The saved nickname is offered as the default.
		nickName.setText(pref.getString("NickName", ""));
		final EditText contents = (EditText) form.findViewById(R.id.contents);
		final Spinner city = (Spinner) form.findViewById(R.id.location);
		((TextView) form.findViewById(R.id.filename)).setText(new File(mCapturePath).getName());

		form.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String nick = nickName.getText().toString();
				// Saved before the send, so the next form and the post view see the name even if
				// the send fails.
				pref.edit().putString("NickName", nick).commit();
				// Posts the nickname, the text and the chosen city to the board along with the
				// capture file.
				newUpload().sendToServer(BOARD_WRITE_URL, nick, contents.getText().toString(), city.getSelectedItem().toString());
				form.dismiss();
			}
		});
		form.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				form.dismiss();
			}
		});
		form.show();
	}

	@Override
	public void onBackPressed()
	{
		if (!mFlag)
		{
			Toast.makeText(this, getString(R.string.back_wornig), Toast.LENGTH_SHORT).show();
			mFlag = true;
			// The message's what value is not read; any message clears the flag.
			handler.sendEmptyMessageDelayed(0, 2000);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there too, the thread
	 * where onBackPressed reads mFlag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			mFlag = false;
		}
	};
}
