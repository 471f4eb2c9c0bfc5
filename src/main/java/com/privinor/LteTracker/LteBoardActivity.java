/*
 * Loads a paged list of board posts from an XML feed on a worker thread and shows them in a list
 * that asks for the next page as the user scrolls. requestPost flattens the text of ten tags into
 * freeboard_list, one string per tag. After message 0 arrives, the handler on the UI thread cuts
 * that list into groups of ten to build BoardItem rows. freeboard_list and mItem keep growing
 * across pages and are never cleared; page is read by the worker for the URL and raised by
 * getView. Tapping a row opens LteBoardViewActivity with the post's code and title.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** 
 * LTE 측정 게시판 화면을 구성  
 */
public class LteBoardActivity extends Activity 
{
	/**
	 * Number of strings per post in freeboard_list, one for each tag in tagList.
	 */
	private static final int ELEMENT_COUNT = 10;
	/**
	 * Rows per page, used both to decide when getView requests the next page and to find where a
	 * new page's posts start.
	 */
	private static final int ITEMS_INPAGE = 14;
	private static final String LOG_TAG = "LteBoardActivity";
	private ArrayList<BoardItem> mItem;
	private BoardArrayAdapter boardADT;
	private ProgressDialog loadingDialog;
	private ArrayList<String> freeboard_list;
	/**
	 * Only the text of these tags is kept; the order in the feed, not the order in this list,
	 * decides each string's position in a post.
	 */
	private ArrayList<String> tagList;
	private ListView list;
	private int page = 1;
	private boolean mFlag = false;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lteboard);
		
		RelativeLayout layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		if (!LteSpeedTestApplication.getKorea())
		{
			layout_title.setBackgroundResource(R.drawable.lte_speed_board_title_en);
		}
		
		
		freeboard_list = new ArrayList<String>();
	
		mItem = new ArrayList<BoardItem>();
		tagList = new ArrayList<String>();
		tagList.add("code");
		tagList.add("uname");
		tagList.add("img");
		tagList.add("title");
		tagList.add("resdt");
		tagList.add("recnt");
		tagList.add("tel");
		tagList.add("addr");
		tagList.add("down");
		tagList.add("network");

		boardADT = new BoardArrayAdapter(this, android.R.layout.simple_list_item_checked, mItem);

		list = (ListView) findViewById(R.id.list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(LteBoardActivity.this, LteBoardViewActivity.class);
				intent.putExtra("code", boardADT.getItem(position).getCode());
				intent.putExtra("title", boardADT.getItem(position).getTitle());
				intent.putExtra("botable", "4g_speed");
				startActivity(intent);
			}
		});
		// The first page is requested here; every later page is started only from getView.
		createThreadAndDialog();
	}


	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}

	/**
	 * 로딩 다이얼로그를 띄우고 게시판 목록을 가져오는 스레드를 시작하는 부분
	 */
	private void createThreadAndDialog()
	{
		// Not cancelable, so the user waits until the handler dismisses it.
		loadingDialog = ProgressDialog.show(this, getString(R.string.lte_board), getString(R.string.loading), true, false);
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					requestPost();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Sent even after an IOException, so the dialog always closes and whatever was
				// parsed so far is turned into rows.
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 1: the double-back-press window has expired; the list stays as it is
			if (msg.what == 1)
			{
				mFlag = false;
				return;
			}
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}

			// Integer division drops an incomplete trailing group; for example 147 strings give 14
			// posts, and the last 7 strings wait for more data.
			int listcount = freeboard_list.size() / ELEMENT_COUNT;
			if(page == 1)
			{
				for (int i = 0; i < listcount; i++) {
					// Post i takes strings i*10 through i*10+9, so post 2 uses indexes 20 to 29,
					// passed to the constructor in that order.
					BoardItem item = new BoardItem(freeboard_list.get(i * ELEMENT_COUNT),
							freeboard_list.get(i * ELEMENT_COUNT + 1), freeboard_list.get(i * ELEMENT_COUNT + 2),
							freeboard_list.get(i * ELEMENT_COUNT + 3), freeboard_list.get(i * ELEMENT_COUNT + 4),
							freeboard_list.get(i * ELEMENT_COUNT + 5), freeboard_list.get(i * ELEMENT_COUNT + 6),
							freeboard_list.get(i * ELEMENT_COUNT + 7), freeboard_list.get(i * ELEMENT_COUNT + 8),
							freeboard_list.get(i * ELEMENT_COUNT + 9));
					mItem.add(item);
				}
			}
			else
			{
				if(page >1)
				{
					// For page 2 the start is 1*14+1 = 15, so with 300 strings (30 posts) posts 15
					// to 29 are appended after those already in mItem.
					for (int i = ((page-1)* ITEMS_INPAGE +(page-1)); i < listcount; i++) {
						BoardItem item = new BoardItem(freeboard_list.get(i * ELEMENT_COUNT),
								freeboard_list.get(i * ELEMENT_COUNT + 1), freeboard_list.get(i * ELEMENT_COUNT + 2),
								freeboard_list.get(i * ELEMENT_COUNT + 3), freeboard_list.get(i * ELEMENT_COUNT + 4),
								freeboard_list.get(i * ELEMENT_COUNT + 5), freeboard_list.get(i * ELEMENT_COUNT + 6),
								freeboard_list.get(i * ELEMENT_COUNT + 7), freeboard_list.get(i * ELEMENT_COUNT + 8),
								freeboard_list.get(i * ELEMENT_COUNT + 9));
						mItem.add(item);
					}
				}
			}

			// Setting the adapter again rebinds the list and returns it to the top; the selection
			// below restores the position.
			list.setAdapter(boardADT);
			
			if (page > 1)
				list.setSelection(listcount - 15);	
		}
	};
	
	public void onBackPressed()
	{
		if (!mFlag)
		{
			
			Toast.makeText(LteBoardActivity.this, getString(R.string.back_wornig), Toast.LENGTH_SHORT).show();
			mFlag = true;
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * 트래커의 게시판 정보를 가져오는 부분
	 */
	private void requestPost() throws IOException
	{
		URL url = null;
		URLConnection connection = null;
		try
		{
			// page is read on the worker thread, after getView has already raised it to the page
			// being requested.
			url = new URL("http://www.sample-host.example/ltetracker/m_4glte_list.php?bo_table=4g_speed&page=" + page);
			connection = url.openConnection();
			// Connecting may wait 7 s and each read 3 s; a timeout reaches the worker's catch as
			// an IOException.
			connection.setConnectTimeout(7000);
			connection.setReadTimeout(3000);
			
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance(System.getProperty("org.xmlpull.v1.XmlPullParserFactory"), null);
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();
			InputStream in = connection.getInputStream();
			parser.setInput(in, "UTF-8");
			
			int parserEvent = parser.getEventType();
			int i = 0;
			String tag = "";
			boolean bEnd;

			bEnd = false;
			// At most 1000 parser events are handled, so a longer feed is cut off at that point.
			while (parserEvent != XmlPullParser.END_DOCUMENT && (++i <= 1000))
			{
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
					{
						tag = parser.getName();// 앞쪽꺽쇠 다음태그
						// bEnd records that no text has been taken since this start tag, so only
						// the first text event after it can be stored.
						bEnd = true;
						break;
					}
					case XmlPullParser.END_TAG:
					{
						// an empty element has no TEXT event: it still takes its place, as ""
						if (bEnd && tagList.contains(tag))
							freeboard_list.add("");
						// Clearing bEnd keeps whitespace between elements from being recorded
						// under the last tag name.
						bEnd = false;
						break;
					}
					case XmlPullParser.TEXT:
					{
						// processTag sees bEnd before it is cleared; whitespace right after a
						// container's start tag is dropped because that tag is not in tagList.
						processTag(tag, parser, bEnd);
						bEnd = false;
						break;
					}
				}
				parserEvent = parser.next();
			}
			in.close();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * 관심 태그의 텍스트를 게시판 목록에 추가하는 부분  
	 * @param tag
	 * @param parser
	 * @param bEnd
	 */
	private void processTag(String tag, XmlPullParser parser, boolean bEnd)
	{
		if (tagList.contains(tag))
		{
			if (bEnd)
				freeboard_list.add(parser.getText());
		}
	}

	public static Bitmap LoadImage(String imagePath)
	{
		// OpenHttpConnection yields null unless the server answered 200, and that stream is handed
		// straight to the decoder.
		InputStream inputStream = OpenHttpConnection(imagePath);
		return BitmapFactory.decodeStream(inputStream);
	}

	private static InputStream OpenHttpConnection(String imagePath)
	{
		InputStream inputStream = null;
		URL url = null;
		HttpURLConnection urlConnection = null;
		try
		{
			url = new URL(imagePath);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			
			// Any other status, or an exception above, leaves inputStream null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				inputStream = urlConnection.getInputStream();
				
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return inputStream;
	}
	

	public class BoardItem
	{
		private String Code;
		private String NickName;
		private String BitMap;
		private String Title;
		private String Date;
		private String ReplyCnt;
		private String Addr;
		private String Tel;
		private String Down;
		private String Network;

		/**
		 * Arguments are positional: the seventh string of a post becomes Addr and the eighth
		 * becomes Tel, whichever tags arrived seventh and eighth.
		 */
		public BoardItem(String _Code, String _NickName, String _BitMap, String _Title, String _Date, String _ReplyCnt,
				String _Addr, String _Tel, String _Down, String _Network)
		{
			Code = _Code;
			Title = _Title;
			Date = _Date;
			NickName = _NickName;
			ReplyCnt = _ReplyCnt;
			BitMap = _BitMap;
			Addr = _Addr;
			Tel = _Tel;
			Down = _Down;
			Network = _Network;

		}

		public String getCode()
		{
			return Code;
		}

		public String getTitle()
		{
			return Title;
		}

		public String getDate()
		{
			return Date;
		}

		public String getNickName()
		{
			return NickName;
		}

		public String getReplyCnt()
		{
			return ReplyCnt;
		}

		public String getBitMap()
		{
			return BitMap;
		}

		public String getAddr()
		{
			return Addr;
		}

		public String getTel()
		{
			return Tel;
		}

		public String getDown()
		{
			return Down;
		}

		public String getNetwork()
		{
			return Network;
		}
	}

	public class BoardArrayAdapter extends ArrayAdapter<BoardItem>
	{
		Context context;
		private ArrayList<BoardItem> items;

		public BoardArrayAdapter(Context context, int complexWidget, ArrayList<BoardItem> items)
		{
            // The row layout is always R.layout.row.
            super(context, R.layout.row, items);
			this.context = context;
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// A row is inflated only when the list has no recycled view to offer; the lookups
				// below run on every call.
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.network_icon);
			TextView txtTel = (TextView)convertView.findViewById(R.id.txt_telecom);
			TextView txtAddr = (TextView)convertView.findViewById(R.id.txt_address);
			TextView txtDown = (TextView)convertView.findViewById(R.id.txt_down);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txttitle);
			TextView txtReply = (TextView)convertView.findViewById(R.id.cntreply);
			TextView txtData = (TextView)convertView.findViewById(R.id.date);
			TextView txtNickName = (TextView)convertView.findViewById(R.id.nickname);

			BoardItem board = items.get(position);
			String telecom = board.getTel();
			// A carrier name longer than 6 characters is split at spaces and shrunk, so "AB CDEFG"
			// becomes two lines at text size 9.
			if (telecom.length()>6)
			{
				telecom = telecom.replaceAll(" ", "\n");
				txtTel.setTextSize(9);
			}else
			{
				txtTel.setTextSize(13);
			}
			txtTel.setText(telecom);
			txtAddr.setText(board.getAddr());
			txtDown.setText(board.getDown());
			txtTitle.setText(board.getTitle());
			txtReply.setText(board.getReplyCnt());
			txtData.setText(board.getDate());
			txtNickName.setText(board.getNickName());
			String network = board.getNetwork();
			// Matching is exact and case-sensitive, so values such as "lte" or "Wifi" fall through
			// to the default icon.
			if(network.equals("4G") || network.equals("LTE")||network.equals("WIMAX")|| network.equals("Wimax"))
			{
				imageView.setBackgroundResource(R.drawable.logo_lte_mini);
			}
			else if(network.equals("3G"))
			{
				imageView.setBackgroundResource(R.drawable.logo_3g_mini);
			}
			else if (network.equals("WIFI")|| network.equals("wifi"))
			{
				imageView.setBackgroundResource(R.drawable.logo_wifi_mini);
			}
			else
			{
				imageView.setBackgroundResource(R.drawable.an_icon_no);
			}
	
			// 페이지 끝 항목이 보이면 다음 페이지를 요청
			if (position == ITEMS_INPAGE && page==1)
			{
				page++;
				// Scrolling back over a trigger row does not request again, because page has
				// already moved past it.
				createThreadAndDialog();
			}
			else if (position == page*ITEMS_INPAGE && page>1)
			{
				page++;
				createThreadAndDialog();
			}

			return convertView;
		}
	}
}
