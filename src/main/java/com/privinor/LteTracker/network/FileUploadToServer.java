package com.privinor.LteTracker.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privinor.LteTracker.LteSpeedTestApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class FileUploadToServer{
	private static final String TAG = "FileUploadToServer";
    /**
     * These build the multipart framing. Each part starts with two hyphens, the boundary and CRLF,
     * and the body ends with two hyphens, the boundary and two more hyphens. The boundary must
     * match the one named in the Content-Type header.
     */
    String CRLF = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****b*o*u*n*d*a*r*y*****";
    
    /**
     * These are shared between the send methods and the write helpers. Each send reassigns them
     * before writing, and dataStream is set to null again after it is closed.
     */
    private FileInputStream mFileInputStream = null;
    private Context context;
    private URL connectUrl = null;
    private DataOutputStream dataStream = null;
    enum ReturnCode
    {
    	noPicture,unknown,http201,http400,http401,http403,http404,http500
    }
    private ProgressDialog	loadingDialog;
    public static String URL;
    
	/**
	 * Form values captured by the constructor, all held as strings and written into the body
	 * either raw or percent-encoded.
	 */
	private String strNetworkType;
	private String strLatitude;
	private String strLongitude;
	private String strTelecom;
	private String strDownload;
	private String strUpload;
	private String strLatency;
	private String strAddr;
	private String strModel;
	
	/**
	 * Path of the image file. It is read as the upload content and also sent as the filename in
	 * the file part header.
	 */
	private String strCaptureImg;
	
	/**
	 * Stores the values without checking them and logs them concatenated into one debug line.
	 */
	public FileUploadToServer(Context mContext, String mNetWorkType,String mTelecom,String mLattitude, String mLongitude,String mDownload,
			String mUpload,String mLatency,String mAddr,String mImg,String mModel){
		context = mContext;
		strNetworkType = mNetWorkType;
		strTelecom = mTelecom;
		strLatitude = mLattitude;
		strLongitude = mLongitude;
		strDownload = mDownload;
		strUpload = mUpload;
		strLatency = mLatency;
		strAddr = mAddr;
		strCaptureImg = mImg;
		strModel = mModel;
		Log.d(TAG, strModel+strNetworkType+strTelecom+strLatitude+strLongitude+strDownload+strUpload+strLatency+strAddr+
				strCaptureImg);
		
	}
	
	/*
	 *  내부적인 처리를 위한 핸들러
	 */
	private Handler handler = new Handler(){
		// Any message dismisses the dialog. The null check covers a dialog that was never shown.
		@Override
		public void handleMessage(Message msg){
			if( loadingDialog != null ) loadingDialog.dismiss();
		}
	};
	
	/**
	 * Runs on the caller's thread. It shows a non-cancelable, indeterminate dialog, uploads,
	 * parses the reply, and then always queues the dismissing message, even after an exception or
	 * when nothing was sent. It returns an empty string in every case.
	 */
	public String sendToServer(String sendURL){
    	String strResult="";
    	loadingDialog = ProgressDialog.show(context, "이벤트", "해당 이벤트 페이지로 이동합니다.", true, false);
    	HttpURLConnection	conn;

    	File 	uploadImg = new File(strCaptureImg);
    	try{
			// The upload happens only when the path is longer than 12 characters and the file
			// exists. Otherwise control falls through to dismissing the dialog.
			if( strCaptureImg.length()>12 && uploadImg.exists() ){
				mFileInputStream = new FileInputStream(strCaptureImg);
				
				connectUrl = new URL(sendURL);
				conn = (HttpURLConnection) connectUrl.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				conn.connect();  
				dataStream = new DataOutputStream(conn.getOutputStream());
			
			
				writeFormField( "networktype", strNetworkType );
				
				// The model name is percent-encoded as EUC-KR, so a space becomes '+' and Korean
				// text becomes %XX escapes. This is needed because writeBytes keeps only the low
				// byte of each character.
				writeFormField( "devicemodel", URLEncoder.encode( strModel, "euc-kr" ) );
				writeFormField( "telecom", strTelecom);
				writeFormField( "latitude", strLatitude );
				writeFormField( "longitude", strLongitude );
				
				writeFormField( "down", strDownload );
				writeFormField( "up", strUpload );
				writeFormField( "latency", strLatency );
				writeFormField( "deviceid", LteSpeedTestApplication.getDeviceID() );
				
				if( LteSpeedTestApplication.getKorea() ){
					writeFormField( "country", "Korea" );
					
					// The address is split on single spaces and needs at least four pieces. For "A
					// B C D", the pieces A, B and C are sent as si, gu and dong, and D is dropped.
					// With fewer pieces, no address fields are sent.
					String[] strAddrSplit = strAddr.split(" ");
					if( strAddrSplit.length>=4 ){
						writeFormField( "addr_si", URLEncoder.encode( strAddrSplit[0], "euc-kr" ) );
						writeFormField( "addr_gu", URLEncoder.encode( strAddrSplit[1], "euc-kr" ) );
						writeFormField( "addr_dong", URLEncoder.encode( strAddrSplit[2], "euc-kr" ) );
						Log.d(TAG, strModel+ strAddrSplit[0]+strAddrSplit[1]+strAddrSplit[2]+LteSpeedTestApplication.getDeviceID());
					}
				}
				writeFileField( "captureimg", strCaptureImg,"image/png", mFileInputStream );

				// The closing boundary has to follow the file part, which is the last part. The
				// body is only complete once it is written and the stream is flushed.
				dataStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.CRLF);
				mFileInputStream.close();
				dataStream.flush();
				dataStream.close();
				dataStream = null;
				Log.d( "업로드 테스트", "***********전송완료***********");

				// The reply is decoded as EUC-KR, line by line.
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
				String line;
				conn.getResponseCode();
				String startResult=null,endResult=null;
				String write_no = null;
				while ((line = in.readLine()) != null) {
					Log.e(TAG, line);
					
					// Assumes the whole line is <write_no>value</write_no>. For
					// "<write_no>42</write_no>", the slice from 10 to length minus 11 yields "42".
					// The value is kept for the link built below.
					if( line.matches(".*write_no.*") ){
						startResult = "<write_no>";
						endResult = "</write_no>";
						write_no = line.subSequence(startResult.length(), line.length()-endResult.length() ).toString();
					}
					
					// The <result> tags are stripped, and the line is opened with ACTION_VIEW with
					// ?write_no= appended. If no write_no line came earlier, the query carries the
					// text "null".
					if( line.matches(".*http://.*") ){
						startResult = "<result>";
						endResult = "</result>";
						line = line.replace(startResult, "");
						line = line.replace(endResult, "");
						
						Log.e(TAG, "최종라인 "+line);
						Log.e(TAG, "글쓰기번호 "+write_no);
						
						Intent i2 = new Intent(Intent.ACTION_VIEW);
						i2.setData( Uri.parse(line+"?write_no="+write_no) );
						context.startActivity(i2);
					}
				}
				
				
			}
    	}catch(MalformedURLException mue){
    		Log.e(TAG, "error: " + mue.getMessage(), mue);
    	}catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
    	handler.sendEmptyMessage(0);
    	return strResult;
	}

	/**
	 * Returns at once and posts the board form on a new thread. No dialog is shown and the reply
	 * is only logged. The nickname, content and location come from the arguments, and the rest
	 * comes from the constructor.
	 */
	public void sendToServer(final String sendURL, final String strNickName, final String strContent,final String location){

    	// Declared final so the anonymous Runnable can read it.
    	final File 	uploadImg = new File(strCaptureImg);

    	Thread connectServer = new Thread( new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn;
				try {
					if( strCaptureImg.length()>12 && uploadImg.exists() ){
						mFileInputStream = new FileInputStream(strCaptureImg);
						connectUrl = new URL(sendURL);
						conn = (HttpURLConnection) connectUrl.openConnection();
						
						//허용 setInput,setOutput
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);

						conn.setRequestMethod("POST");
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
						conn.connect();
				
						dataStream = new DataOutputStream(conn.getOutputStream());

						writeFormField("wr_device",  "a");
						writeFormField("wr_telecom",  strTelecom);
						writeFormField("wr_network", strNetworkType );
						writeFormField("wr_city",  URLEncoder.encode( location, "euc-kr" ) );
						writeFormField("wr_address", URLEncoder.encode( strAddr, "euc-kr" ) );
						// Sends the default locale's two-letter country code, such as KR,
						// unencoded.
						writeFormField("wr_nation", Locale.getDefault().getCountry());
						writeFormField("wr_content",  URLEncoder.encode( strContent, "euc-kr" ) );
						writeFormField("ca_name",  "");
						writeFormField("wr_name",  URLEncoder.encode(strNickName, "euc-kr"));
						writeFormField("wr_dev",  Build.MODEL );
						writeFormField("wr_lattitude",  strLatitude );
						writeFormField("wr_longitude",  strLongitude );
						writeFormField("wr_down",  strDownload );
						writeFormField("w",  "" );
						writeFormField("write_table",  "g4_write_4g_speed" );
						writeFormField("bo_table",  "4g_speed" );
						// The file part is written last, just before the closing boundary below.
						writeFileField( "bf_file[]", strCaptureImg,"image/png", mFileInputStream );
						


						dataStream.writeBytes(twoHyphens + boundary + twoHyphens + CRLF);
						mFileInputStream.close();
						
						dataStream.flush();
						dataStream.close();
						dataStream = null;
						Log.d( "업로드 테스트", "***********전송완료***********");
						
						// Reads only the first chunk of the reply; see getResponse.
						String result = getResponse(conn);
						conn.getResponseCode();

						Log.e(TAG, result);
					}
				}catch(MalformedURLException mue){
					Log.e(TAG, "error: " + mue.getMessage(), mue);
		    	}catch (IOException e) {
		    		e.printStackTrace();
		    	}catch (Exception e) {
					Log.e(TAG, "error: " + e.getMessage(), e);
				}
			}
		});
    	connectServer.start();
	}
  	
    /**
     * Appends one text part: the boundary line, the Content-Disposition header, a blank line, the
     * raw value and a CRLF. Any exception, including from a null dataStream or null value, is
     * logged and swallowed, so later parts are still attempted.
     */
    public void writeFormField( String fieldName, String fieldValue ){
    	try{
    		dataStream.writeBytes(this.twoHyphens + this.boundary + this.CRLF);
    		dataStream.writeBytes("Content-Disposition: form-data; name=\""+fieldName+"\""+this.CRLF);
	    	dataStream.writeBytes(this.CRLF);
	    	dataStream.writeBytes(fieldValue);
	    	dataStream.writeBytes( this.CRLF );
    	}catch (Exception e ){
    		Log.e("FileUploadToServer", "AndroidUploader.writeFormField: "+e.getMessage() );
    	}
    }
    /**
     * Appends one file part with a filename and Content-Type header, then copies the stream's
     * bytes. It does not close fis; the caller does that afterwards.
     */
    public void writeFileField( String fieldName, String fieldValue, String type, FileInputStream fis ){
    	try{
    		dataStream.writeBytes(this.twoHyphens + this.boundary + this.CRLF);
    		dataStream.writeBytes("Content-Disposition: form-data; name=\""+fieldName+"\";filename=\""+fieldValue+"\""+ this.CRLF);
	    	dataStream.writeBytes("Content-Type: "+type+this.CRLF);
	    	dataStream.writeBytes(this.CRLF);

			// Chunks are sized from available(), capped at 1024. A 2500-byte file is written as
			// 1024, 1024 and then 452 bytes.
			int bytesAvailable = fis.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			
			byte[] buffer = new byte[bufferSize];
			
			int bytesRead = fis.read(buffer, 0, bufferSize);
			
			// The loop ends when read returns 0 or -1. Once available() reports 0, bufferSize
			// becomes 0 and read returns 0.
			while( bytesRead > 0 ){
				dataStream.write(buffer, 0, bufferSize);
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}
			dataStream.writeBytes( this.CRLF );

    	}catch (Exception e ){
    		Log.e("FileUploadToServer",  "AndroidUploader.writeFormField: got: " + e.getMessage());
    	}
    } 
    /*
     * 웹서버로부터 응답 받아오는 메소드
     */
    public String getResponse( HttpURLConnection conn ){
    	String result="";
    	try{
			// Does a single read of at most 1024 bytes, so a longer reply is cut off. The bytes
			// are decoded with the platform default charset. An empty string is returned when
			// nothing is read or on any exception.
			DataInputStream dis = new DataInputStream( conn.getInputStream() );
			byte []data = new byte[1024];
			int len = dis.read(data, 0, 1024);
			dis.close();
			conn.getResponseCode();
			if( len > 0 )
				result = new String( data, 0, len );
    	}catch( Exception e ){
			result = "";
			Log.e( TAG, "AndroidUploader: " + e);
		}
		return result;
    }
}
