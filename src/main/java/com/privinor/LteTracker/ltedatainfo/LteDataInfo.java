/*
 * Holds one speed-test result as a plain mutable bean: position as doubles, download and upload
 * speeds as strings, latency as a long, and address, version and network type as text.
 */
package com.privinor.LteTracker.ltedatainfo;

public class LteDataInfo
{
	/**
	 * Fields stay at 0 or null until their setter is called. No setter checks, converts or copies
	 * its argument, so the format of the string values is up to the caller.
	 */
	private double mLattitude;
	private double mLongitude;
	private String mDown;
	private String mUp;
	private String mAddress;
	private long mLatency;
	private String mVersion;
	private String mNetSubType;
	private String mNetTypeName;
	
	public String getDownLoad(){
		return mDown;
	}
	public void setDownLoad(String strDown){
		mDown = strDown;
	}
	public String getUp(){
		return mUp;
	}
	public void setUp(String strUp){
		mUp = strUp;
	}
	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String strAddress) {
		mAddress = strAddress;
	}
	
	public double getLattitude(){
		return mLattitude;
	}
	public void setLattitude(double lattitude){
		mLattitude = lattitude;
	}
	public double getLongitude(){
		return mLongitude;
	}
	public void setLongitude(double longitude){
		mLongitude = longitude;
	}
	
	public void setLatency(long latency){
		mLatency = latency;
	}
	public long getLatency(){
		return mLatency;
	}
	public void setVersion(String strVersion){
		mVersion = strVersion;
	}
	public String getVersion(){
		return mVersion;
	}
	public void setNetSubType(String strNetSubType){
		mNetSubType = strNetSubType;
	}
	public String getNetSubType(){
		return mNetSubType;
	}
	public void setNetTypeName(String strNetTypeName){
		mNetTypeName = strNetTypeName;
	}
	public String getNetTypeName(){
		return mNetTypeName;
	}
	
}
