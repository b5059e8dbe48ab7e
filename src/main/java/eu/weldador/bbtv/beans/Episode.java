/*
 * Carries one episode's fields between screens as a Parcelable. The parcel constructor and
 * writeToParcel must agree on one layout: a seven-string array, the int id, then a four-flag
 * boolean array. CREATOR rebuilds instances from that layout, as getParcelableExtra does with the
 * "episode" extra.
 */
package eu.weldador.bbtv.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable episode record: seven strings, then the int id, then the four flags.
 */
public class Episode implements Parcelable {
	private int id;
	private String title;
	private String description;
	private String date;
	private String splash_file;
	private boolean splash;
	private String thumbnail_file;
	private boolean thumb;
	private boolean pre;
	private boolean post;
	private String url;
	private String share_url;

	public Episode(int id, String title, String description, String date, String splash_file,
			boolean splash, String thumbnail_file, boolean thumb, boolean pre, boolean post,
			String url, String share_url) {
		super();
		this.id = id;
		this.title = title;
		this.description = description;
		this.date = date;
		this.splash_file = splash_file;
		this.splash = splash;
		this.thumbnail_file = thumbnail_file;
		this.thumb = thumb;
		this.pre = pre;
		this.post = post;
		this.url = url;
		this.share_url = share_url;
	}

	/**
	 * Reads the parcel in the order writeToParcel writes it: seven strings, id, then the flags
	 * splash, thumb, pre and post.
	 */
	public Episode(Parcel in) {
		// These lengths must equal the ones written, seven and four, because readStringArray and
		// readBooleanArray fill the given array and fail on a length mismatch.
		String[] data = new String[7];
		boolean[] flags = new boolean[4];

		in.readStringArray(data);
		id = in.readInt();
		in.readBooleanArray(flags);

		// The indexes follow the string order of writeToParcel. A field added there must be added
		// here at the same index, and the arrays resized.
		this.title = data[0];
		this.description = data[1];
		this.date = data[2];
		this.splash_file = data[3];
		this.thumbnail_file = data[4];
		this.url = data[5];
		this.share_url = data[6];
		this.splash = flags[0];
		this.thumb = flags[1];
		this.pre = flags[2];
		this.post = flags[3];
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order fixes which string lands in data[0] to data[6] in the parcel constructor.
		dest.writeStringArray(new String[]{title, description, date, splash_file, thumbnail_file, url, share_url});
		dest.writeInt(id);
		dest.writeBooleanArray(new boolean[]{splash, thumb, pre, post});
	}

	/**
	 * Android looks up this static field by name to unparcel Episodes, and newArray makes typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Episode createFromParcel(Parcel in) {
			return new Episode(in);
		}

		public Episode[] newArray(int size) {
			return new Episode[size];
		}
	};

	/**
	 * Converts a Parcelable[] into an Episode[], as Ad.toMyObjects does.
	 */
	public static Episode[] toMyObjects(Parcelable[] list) {
		// The copy is shallow and succeeds only if every element is an Episode; an empty input
		// gives an empty array.
		Episode[] des = new Episode[list.length];
		System.arraycopy(list, 0, des, 0, list.length);

		return des;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getSplash_file() {
		return splash_file;
	}

	public boolean isSplash() {
		return splash;
	}

	public String getThumbnail_file() {
		return thumbnail_file;
	}

	public boolean isPre() {
		return pre;
	}

	public boolean isPost() {
		return post;
	}

	public String getUrl() {
		return url;
	}

	public String getShare_url() {
		return share_url;
	}

	@Override
	public String toString() {
		return "Episode [id=" + id + ", title=" + title + ", description=" + description + ", date="
				+ date + ", splash_file=" + splash_file + ", splash=" + splash + ", thumbnail_file="
				+ thumbnail_file + ", thumb=" + thumb + ", pre=" + pre + ", post=" + post + ", url="
				+ url + ", share_url=" + share_url + "]";
	}
}
