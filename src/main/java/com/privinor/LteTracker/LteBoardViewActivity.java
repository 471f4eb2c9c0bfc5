/*
 * Shows one post from a web board in a WebView and lets the user add a comment to it. onCreate
 * reads the nickname from preferences and the post id, title and board name from the launching
 * intent, then loads the post page only for the "4g_speed" board. The WebViewClient shows a
 * progress dialog on the first resource of a load and dismisses it when the page finishes, also
 * clearing the reply box. The input button posts the typed comment on a background thread, then
 * reloads the WebView on the UI thread so the new comment appears and the reply box empties.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LteBoardViewActivity extends Activity {
	
	private WebView webview;
	private EditText editReply;
	
	/**
	 * Post id taken from the "code" extra, sent as wr_id both in the page URL and in the comment
	 * POST body.
	 */
	private String code=null;
	private String strBoard = null;
	/**
	 * Null means no loading dialog is up; onLoadResource creates one only while null and
	 * onPageFinished sets it back to null, so each page load gets exactly one dialog.
	 */
	private ProgressDialog progressDialog;
	private String user_name;
	private String strNickName;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lteboardview);
		
		SharedPreferences pref= getSharedPreferences("privinorNickName", MODE_PRIVATE);
		
		user_name = pref.getString("strId", "ltetrack");
		// strNickName is the author id the server receives as mb_id, both when viewing and when
		// commenting; the second argument is used only when no nickname was saved.
		strNickName = pref.getString("NickName", "LTE앱");
		
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		String title= intent.getStringExtra("title");
		strBoard = intent.getStringExtra("botable");
		
		
		TextView txtTitle = (TextView)findViewById(R.id.title);
		txtTitle.setText(title);
		
		editReply = (EditText)findViewById(R.id.reply);
		
		webview = (WebView)findViewById(R.id.itemwebview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
		
		

			// Loading the URL here and returning true keeps link navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
			    return true;
			}
			
			@Override
		    public void onLoadResource(WebView view, String url) {
		        // onLoadResource fires once per image, script and frame, so the null check stops a
		        // second dialog from stacking over the first.
		        if (progressDialog == null)
		        {
		            progressDialog = new ProgressDialog(LteBoardViewActivity.this);
		            progressDialog.setMessage("Page Loading...");
		            progressDialog.show();
		        }
		    }
		
		   	@Override
		    public void onPageFinished(WebView view, String url) {
		    	
		            // The reply box is cleared only when a load actually showed the dialog; the
		            // reload after sendComment goes through this path, so posted text is erased
		            // once the refreshed page is shown.
		            if (progressDialog != null && progressDialog.isShowing()) {
		                progressDialog.dismiss();
		                progressDialog = null;   
		                editReply.setText("");
		            }
		 
		   
		    } 
			
		});
		
		// Any other board value leaves the WebView empty; the nickname is percent-escaped with
		// Uri.encode so it survives as a query parameter.
		if(strBoard.equals("4g_speed"))
			webview.loadUrl("http://mobile-net.example/ltetracker/board_view.php"+"?wr_id="+code+"&bo_table="+"4g_speed"+"&mb_id="+Uri.encode(strNickName));
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				
				// A page alert() is shown as a native dialog that can't be cancelled, so the only
				// way out is OK, which calls result.confirm(); without that call the page's script
				// would stay blocked on the alert.
				new AlertDialog.Builder(LteBoardViewActivity.this)
				.setTitle("AlertDialog")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
				return true;
			}
		});
		
		ImageButton input = (ImageButton)findViewById(R.id.input);
		
		if(!LteSpeedTestApplication.getKorea())
			input.setBackgroundResource(R.drawable.btn_input_bg_en);
		
		input.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View view)
						{
							// The text is read on the UI thread before the worker starts; an empty
							// box still starts the thread, but no request is sent.
							final String comment = editReply.getText().toString();
							// sent off the UI thread, where the platform allows no network use
							new Thread() {
								public void run() {
									try {
										if(comment.length()>0)
										{
											sendComment(comment);
										}
									} catch (IOException e) {
										// A failed request is only printed: the WebView is not
										// reloaded and the typed text stays in the box.
										e.printStackTrace();
									}
								}
							}.start();
						}
						
						private void sendComment(String comment) throws IOException{
							URL url = new URL("http://mobile-net.example/ltetracker/app_write_comment_update_1130.php");
							
				        	HttpURLConnection httpURLCon=(HttpURLConnection)url.openConnection();
				        	httpURLCon.setDefaultUseCaches(false);
				        	httpURLCon.setDoInput(true);
				        	httpURLCon.setDoOutput(true);
				        	
				        	httpURLCon.setRequestMethod("POST");
				        	httpURLCon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				        	
				        	StringBuffer sb = new StringBuffer();
				        	
				        	// Board name and write table are fixed; only the comment and nickname
				        	// are URL-encoded, as EUC-KR bytes, while the post id is appended as
				        	// given.
				        	sb.append("w=").append("c");
				        	sb.append("&bo_table=").append("4g_speed").append("&wr_id=").append(code);
				        	sb.append("&wr_content=").append(URLEncoder.encode(comment, "EUC-KR"));
				        	sb.append("&mb_id=").append(URLEncoder.encode(strNickName, "EUC-KR"));
				        	sb.append("&write_table=").append("g4_write_4g_speed");
				        	
				        	// The writer uses the same EUC-KR charset as the escapes above, so the
				        	// body's bytes and its escapes agree.
				        	PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "EUC-KR"));
				        	Log.d("log", sb.toString());
				        	pw.write(sb.toString());
				        	pw.flush();
				        	
				        	// Reading the reply to its end makes the reload below wait until the
				        	// server has answered; the reply text is only logged.
				        	BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "EUC-KR"));
				        	StringBuilder buff = new StringBuilder();
				        	while(true)
				        	{
				        		String line = bf.readLine();
				        		if(line == null) break;
				        		buff.append(line);
				        	}	    		
				        	Log.d("log", buff.toString());
				        	httpURLCon.disconnect();
				        	
				        	// WebView calls must run on the UI thread, so the reload is posted
				        	// there from the worker thread.
				        	runOnUiThread(new Runnable() {
				        		public void run() {
				        			webview.reload();
				        		}
				        	});
				        
				
						}
					}
				);
	}

}
