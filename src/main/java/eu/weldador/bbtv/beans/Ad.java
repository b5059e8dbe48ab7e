/*
 * Carries one advert's text, link URLs, image reference and an int value, and can be written to an
 * Android Parcel. writeToParcel and the Parcel constructor must stay in step: five strings as one
 * array, then the int. CREATOR rebuilds instances, and toMyObjects turns a Parcelable[] into an
 * Ad[].
 */
package eu.weldador.bbtv.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Ad implements Parcelable {
	private String title;
	private String description;
	private String click_url;
	private String mobile_click_url;
	private String image;
	private int bezar;
	
	public Ad(String title, String description, String click_url, String mobile_click_url,
			String image, int bezar) {
		super();
		this.title = title;
		this.description = description;
		this.click_url = click_url;
		this.mobile_click_url = mobile_click_url;
		this.image = image;
		this.bezar = bezar;
	}
	
	/**
	 * Reads in the order writeToParcel writes: the string array first, then bezar. The array must
	 * have the five slots written, and their order is title, description, click_url,
	 * mobile_click_url, image.
	 */
	public Ad(Parcel in){
		String[] data = new String[5];
		
		in.readStringArray(data);
		bezar = in.readInt();
		
		this.title = data[0];
		this.description = data[1];
		this.click_url = data[2];
		this.mobile_click_url = data[3];
		this.image = data[4];
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means changing this array and the Parcel constructor's array size and
		// indices together.
		dest.writeStringArray(new String[]{title,description,click_url,mobile_click_url,image});
		dest.writeInt(bezar);
	}
    
    /**
     * Android looks up this creator by the static field name CREATOR when it rebuilds an Ad from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    	public Ad createFromParcel(Parcel in) {
    	    return new Ad(in);
    	}
    	
    	public Ad[] newArray(int size) {
    	    return new Ad[size];
    	}
    };
    
    /**
     * Copies references into a new Ad[]. System.arraycopy throws ArrayStoreException if any
     * element is not an Ad, and a null list throws NullPointerException. An empty list gives an
     * empty array.
     */
    public static Ad[] toMyObjects( Parcelable[] list ){
    	Ad[] des = new Ad[list.length];
    	System.arraycopy(list, 0, des, 0, list.length);
    	
    	return des;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}
	
	public String getMobileClick_url() {
		return mobile_click_url;
	}

	public void setMobileClick_url(String mobile_click_url) {
		this.mobile_click_url = mobile_click_url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getBezar() {
		return bezar;
	}

	public void setBezar(int bezar) {
		this.bezar = bezar;
	}

	@Override
	public String toString() {
		return "Ad [title=" + title + ", description=" + description
				+ ", click_url=" + click_url + ", mobile_click_url=" + mobile_click_url + ", image=" + image + ", bezar="
				+ bezar + "]";
	}
}
