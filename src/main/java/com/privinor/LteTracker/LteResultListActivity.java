/*
 * Lists the speed-test results saved in the local database and opens the details of a tapped one.
 * loadLteDataList appends every row of the ordered query to mLteDataList, which is also the
 * backing list of CustomAdapter, and refreshes the count label; callers clear the list first and
 * notify the adapter afterwards. The list is rebuilt on every resume and whenever the detail
 * screen returns RESULT_OK. The delete-all button asks for confirmation before wiping the table,
 * and leaving by Back takes two presses within two seconds.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinor.LteTracker.database.LteDataDbAdapter;

import java.util.ArrayList;

public class LteResultListActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private static final String TAG = "[LteDataDbAdapter]";
	/**
	 * The same list object is handed to CustomAdapter, so clearing or appending here changes what
	 * the ListView shows once the adapter is notified.
	 */
	private ArrayList<LteData> mLteDataList;
	private ListView mLvLteDataResult;
	/**
	 * Opened once in onCreate and closed in onDestroy; every query and delete in between goes
	 * through this one adapter.
	 */
	private LteDataDbAdapter dbAdapter;
	private CustomAdapter mAdapter;
	private TextView mTextView;
	private ImageButton mDelete;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltelist);
		
		LinearLayout layout_title= (LinearLayout)findViewById(R.id.layout_title);
		LinearLayout layout= (LinearLayout)findViewById(R.id.header_layout);
		
		if(!LteSpeedTestApplication.getKorea())
		{
			layout_title.setBackgroundResource(R.drawable.itemviewtitle_en);
			layout.setBackgroundResource(R.drawable.listheader_en);
		}
		
		mLvLteDataResult = (ListView)findViewById(R.id.custom_list_view);
		mLvLteDataResult.setOnItemClickListener(this);
		mLvLteDataResult.setOnItemLongClickListener(this);
		mTextView = (TextView)findViewById(R.id.list_view_count);
		
		mDelete = (ImageButton)findViewById(R.id.deleteall);
		mDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertShowMessage(getString(R.string.delete_history), getString(R.string.delete_comment), getString(R.string.delete), getString(R.string.cancel));
			}
		});
		
		// The list must exist before loadLteDataList appends to it and before the adapter wraps
		// it.
		mLteDataList = new ArrayList<LteData>();
		
		dbAdapter = new LteDataDbAdapter(this);
		dbAdapter.open();
		loadLteDataList();
		mAdapter = new CustomAdapter(this, R.layout.list_view_row, mLteDataList);
		mLvLteDataResult.setAdapter(mAdapter);
		
	}
	
	@Override
	public void onBackPressed()
	{
		// First press shows a toast, sets mFlag and posts message 0 delayed by 2000 ms, which
		// resets the flag. Presses at 0 s and 1.5 s therefore leave the screen, while presses at 0
		// s and 2.5 s just show the toast again.
		if(!mFlag)
		{
			Toast.makeText(this, getString(R.string.back_wornig), Toast.LENGTH_SHORT).show();
			mFlag = true;
			handler.sendEmptyMessageDelayed(0,2000);
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void AlertShowMessage(String title, String msg, String btnP, String btnN)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(LteResultListActivity.this);
		alert.setTitle(title);
		
		alert.setMessage(msg);
		
		/* Yes 버튼(Button)을 눌렀을때 */
		alert.setPositiveButton(btnP, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// clear() empties the shared backing list and notifies the ListView; the rows are
				// deleted next, so the reload reads an empty table and the label shows a count of
				// 0.
				mAdapter.clear();
				dbAdapter.deleteLteDataAll();
				loadLteDataList();
			}
		});
		
		/* No 버튼(Button)을 눌렀을때 */
		alert.setNegativeButton(btnN,new DialogInterface.OnClickListener()
		{
			// Cancel does nothing beyond closing the dialog.
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		alert.show();
		
		
	}
	
	public void onResume()
    {
    	super.onResume();
    	
    	// loadLteDataList only appends, so the list is cleared first; onResume also runs right
    	// after onCreate, which has already loaded once, so without this clear every row would
    	// appear twice.
    	mLteDataList.clear();
    	loadLteDataList();		
		mAdapter.notifyDataSetChanged();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dbAdapter.close();
	}
	
	/**
	 * Reads the cursor by column index 0 to 12 in a fixed order, so a change to the query's column
	 * order must be matched here. An empty table makes isAfterLast true at once, the loop is
	 * skipped and the count shows 0.
	 */
	private void loadLteDataList()
	{
		Cursor result = dbAdapter.fetchAllLteDataByOrder();
		result.moveToFirst();
		
		
		while(!(result.isAfterLast()))
		{
			String rowId = result.getString(0);
			String networktype = result.getString(1);
			String devtype = result.getString(2);
			String devmodel = result.getString(3);
			String devtelecom = result.getString(4);
			String latitude = result.getString(5);
			String longitude = result.getString(6);
			String down = result.getString(7);
			String up = result.getString(8);
			String latency = result.getString(9);
			String loss = result.getString(10);
			String address = result.getString(11);
			String date = result.getString(12);
			
			LteData data = new LteData();
			data.setRowId(rowId);
			data.setNetworkType(networktype);
			data.setDevType(devtype);
			data.setDevModel(devmodel);
			data.setDevTelecom(devtelecom);
			data.setLatitude(latitude);
			data.setLongitude(longitude);
			data.setDown(down);
			data.setUp(up);
			data.setLatency(latency);
			data.setLoss(loss);
			data.setAddress(address);
			data.setDate(date);
			
		
			mLteDataList.add(data);
			result.moveToNext();
		}
		Log.d(TAG, "Second Button Click");
		result.close();
		
		// With five rows the label reads "total : 5" outside Korea and "5개" inside it.
		if(!LteSpeedTestApplication.getKorea())
			mTextView.setText("total : " + mLteDataList.size());
		else
			mTextView.setText(String.valueOf(mLteDataList.size())+"개");
	
	}
	
	/**
	 * ArrayAdapter over the activity's result list that fills each row view from an LteData entry.
	 */
	public class CustomAdapter extends ArrayAdapter<LteData>
	{
		private LayoutInflater mInflater;
		private Context mContext;
		private int mResource;
		/**
		 * Refers to the same list as mLteDataList, so getView always reads the current contents.
		 */
		private ArrayList<LteData> mList;		

		public CustomAdapter(Context context, int layoutResource, ArrayList<LteData> objects) 
		{
			super(context, layoutResource, objects);
			mContext = context;
			mResource = layoutResource;
			mList = objects;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused and inflated only when none is given; every field is
			// set again below, so recycled rows show no stale values.
			View v = convertView;
			LteData ltedata = mList.get(position);
			
			if (v == null) 
			{
				v = mInflater.inflate(mResource, null);

			}

			if (ltedata != null) 
			{
			
				ImageView ivThumbnail = (ImageView) v.findViewById(R.id.list_view_row_profile_thumbnail);
				// The icon depends on the stored type string: "3G" and "4G" get their own icons,
				// and any other value, Wi-Fi included, gets the third.
				if(ltedata.getNetworkType().equals("3G"))
					ivThumbnail.setImageResource(R.drawable.an_icon_3g);
				else if(ltedata.getNetworkType().equals("4G"))
					ivThumbnail.setImageResource(R.drawable.an_icon_lte);
				else
					ivThumbnail.setImageResource(R.drawable.an_icon_wi);

				TextView tvDate = (TextView) v.findViewById(R.id.list_view_row_date);
				TextView tvDownload = (TextView) v.findViewById(R.id.list_view_row_download);
				TextView tvUpload = (TextView) v.findViewById(R.id.list_view_row_upload);
				TextView tvPing = (TextView) v.findViewById(R.id.list_view_row_ping);

				tvDate.setText(ltedata.getDate());
				// Each value gets its unit on a second line, for example "54.2" becomes
				// "54.2\n[Mbps]".
				tvDownload.setText(ltedata.getDown()+"\n[Mbps]");
				tvUpload.setText(ltedata.getUp()+"\n[Mbps]");
				tvPing.setText(ltedata.getLatency()+"\n[ms]");

			}
			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
	{
		// Request code 1 is the case that onActivityResult handles.
		final int code = 1;
		Intent intent = new Intent(this, ItemClickedActivity.class);
		// The position indexes mLteDataList directly, which is valid because the adapter shows
		// that list in the same order.
		LteData data = mLteDataList.get(position);

		String row = data.getRowId();
		String networktype = data.getNetworkType();
		String devtype = data.getDevType();
		String devmodel = data.getDevModel();
		String devtelecom = data.getDevTelecom();
		String latitude = data.getLatitude();
		String longitude = data.getLongitude();
		String down = data.getDown();
		String up = data.getUp();
		String latency = data.getLatency();
		String loss = data.getLoss();
		String address = data.getAddress();
		String date = data.getDate();
		
		intent.putExtra("rowId", row);
		intent.putExtra("networktype", networktype);
		intent.putExtra("devtype", devtype);
		intent.putExtra("devmodel",devmodel);
		intent.putExtra("devtelecom", devtelecom);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("down", down);
		intent.putExtra("up", up);
		intent.putExtra("latency", latency);
		intent.putExtra("loss", loss);
		intent.putExtra("address", address);
		intent.putExtra("date", date);
		
		startActivityForResult(intent, code);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// Returning false leaves the long click unconsumed, so it triggers nothing here.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
			case 1:
			{
				// Only RESULT_OK triggers a reload; the returned row id is logged but does not
				// select which rows are read.
				if(resultCode == RESULT_OK)
				{					
					String rowId = data.getStringExtra("rowId");		
					Log.e(TAG, "onActivityResult : " + rowId + "\n");
					mLteDataList.clear();
			    	loadLteDataList();		
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/**
	 * Set by the first Back press and cleared by the handler two seconds later.
	 */
	private boolean mFlag = false;
	
	/**
	 * Created during activity construction on the UI thread, so handleMessage runs on that thread
	 * and mFlag is only touched there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case 0:
					mFlag = false;
					Log.d("", "handleMessage mFlag : " + mFlag);
				break;
			}
		}
	};
		
	/*================================================SQL 데이터=================================================*/
	
	public class LteData
	{
		private String rowId;
		private String networktype;
		private String devtype;
		private String devmodel;
		private String devtelecom;
		private String latitude;
		private String longitude;
		private String down;
		private String up;
		private String latency;
		private String loss;
		private String address;
		private String date;
		
		public void setRowId(String rowId)
		{
			this.rowId = rowId;
		}
		
		public String getRowId()
		{
			return this.rowId;
		}
		
		public void setNetworkType(String networktype)
		{
			this.networktype = networktype;
		}
		
		public String getNetworkType()
		{
			return this.networktype;
		}
		
		public void setDevType(String devtype)
		{
			this.devtype = devtype;
		}
		
		public String getDevType()
		{
			return this.devtype;
		}
		
		public void setDevModel(String devmodel)
		{
			this.devmodel = devmodel;
		}
		
		public String getDevModel()
		{
			return this.devmodel;
		}
		
		public void setDevTelecom(String devtelecom)
		{
			this.devtelecom = devtelecom;
		}
		
		public String getDevTelecom()
		{
			return this.devtelecom;
		}
		
		public void setLatitude(String latitude)
		{
			this.latitude = latitude;
		}
		
		public String getLatitude()
		{
			return this.latitude;
		}
		
		public void setLongitude(String longitude)
		{
			this.longitude = longitude;
		}
		
		public String getLongitude()
		{
			return this.longitude;
		}
		
		public void setDown(String down)
		{
			this.down = down;
		}
		
		public String getDown()
		{
			return this.down;
		}
		
		public void setUp(String up)
		{
			this.up = up;
		}
		
		public String getUp()
		{
			return this.up;
		}
		
		public void setLatency(String latency)
		{
			this.latency = latency;
		}
		
		public String getLatency()
		{
			return this.latency;
		}
		
		public void setLoss(String loss)
		{
			this.loss = loss;
		}
		
		public String getLoss()
		{
			return this.loss;
		}
		
		public void setAddress(String address)
		{
			this.address = address;
		}
		
		public String getAddress()
		{
			return this.address;
		}
		
		public void setDate(String date)
		{
			this.date = date;
		}
		
		public String getDate()
		{
			return this.date;
		}
	}
}
