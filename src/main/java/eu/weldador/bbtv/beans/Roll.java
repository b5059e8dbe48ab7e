/*
 * Holds one roll's id, title, file, click URLs, click text, duration and priority, and writes them
 * to an Android Parcel. The Parcel holds two arrays, five strings and then three ints, and the
 * Parcel constructor must read them back in the same order and at the same indices. CREATOR and
 * toMyObjects serve the same role as in Ad.
 */
package eu.weldador.bbtv.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Roll implements Parcelable {
	private int id;
	private String title;
	private String file;
	private String click_url;
	private String mobile_click_url;
	private String click_text;
	private int duration;
	private int priority;
	
	public Roll(int id, String title, String file, String click_url, String mobile_click_url,
			String click_text, int duration, int priority) {
		super();
		this.id = id;
		this.title = title;
		this.file = file;
		this.click_url = click_url;
		this.mobile_click_url = mobile_click_url;
		this.click_text = click_text;
		this.duration = duration;
		this.priority = priority;
	}
	
	/**
	 * Strings and ints come back as two arrays in write order. The ints map by index, so an int
	 * array of {5, 30, 1} gives id 5, duration 30 and priority 1. The string array must be sized
	 * to the five that were written.
	 */
	public Roll(Parcel in){
		String[] data = new String[5];
		int[] data2 = new int[3];
		
		in.readStringArray(data);
		in.readIntArray(data2);
		
		this.title = data[0];
		this.file = data[1];
		this.click_url = data[2];
		this.mobile_click_url = data[3];
		this.click_text = data[4];
		this.id = data2[0];
		this.duration = data2[1];
		this.priority = data2[2];
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order fixes the indices the Parcel constructor uses. The id is written in the int
		// array after the strings, even though it is the first constructor argument.
		dest.writeStringArray(new String[]{title, file, click_url, mobile_click_url,click_text});
		dest.writeIntArray(new int[]{id,duration,priority});
	}
    
    /**
     * Android finds this creator by the static field name CREATOR when it unparcels a Roll.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    	public Roll createFromParcel(Parcel in) {
    	    return new Roll(in);
    	}
    	
    	public Roll[] newArray(int size) {
    	    return new Roll[size];
    	}
    };
    
    /**
     * Builds a new Roll[] holding the same references. Any element that is not a Roll makes
     * System.arraycopy throw ArrayStoreException, and a null list throws NullPointerException.
     */
    public static Roll[] toMyObjects( Parcelable[] list ){
    	Roll[] des = new Roll[list.length];
    	System.arraycopy(list, 0, des, 0, list.length);
    	
    	return des;
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}
	
	public String getMobile_Click_url() {
		return mobile_click_url;
	}

	public void setMobileClick_url(String mobile_click_url) {
		this.mobile_click_url = mobile_click_url;
	}

	public String getClick_text() {
		return click_text;
	}

	public void setClick_text(String click_text) {
		this.click_text = click_text;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public String toString() {
		return "Roll [id=" + id + ", title=" + title + ", file=" + file
				+ ", click_url=" + click_url + ", click_text=" + click_text
				+ ", duration=" + duration + ", priority=" + priority + "]";
	}
}
