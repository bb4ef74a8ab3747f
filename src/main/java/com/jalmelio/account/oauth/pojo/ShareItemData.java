/*
 * Describes one entry of a share menu, namely its title, a resource id and its position, and
 * carries it between Android components as a Parcelable.
 */
package com.jalmelio.account.oauth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareItemData extends SharePOJO implements Parcelable {
	public String shareTitle;
	public int shareResId;
	public int position;
	
	
	/**
	 * The inherited SharePOJO fields start out null here, because SharePOJO's no-argument
	 * constructor runs and sets nothing.
	 */
	public ShareItemData(){}
	public ShareItemData(String shareTitle,int shareResId,int position){
		this.shareTitle=shareTitle;
		this.shareResId=shareResId;
		this.position=position;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only these three fields go into the parcel. The inherited share fields are not written,
		// so a copy read back holds nothing else.
		out.writeString(shareTitle);
		out.writeInt(shareResId);
		out.writeInt(position);
	}
	
	public static final Parcelable.Creator<ShareItemData> CREATOR = new Parcelable.Creator<ShareItemData>() {
        public ShareItemData createFromParcel(Parcel in) {
            return new ShareItemData(in);
        }

        public ShareItemData[] newArray(int size) {
            return new ShareItemData[size];
        }
    };
    
	/**
	 * Reads the three values in the same order writeToParcel wrote them; the implicit super()
	 * leaves the inherited fields null.
	 */
	protected ShareItemData (Parcel in) {
		shareTitle=in.readString();
		shareResId=in.readInt();
		position=in.readInt();
    }
}
