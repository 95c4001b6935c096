/*
 * Carries one expense as ten strings. Gson fills it from JSON through the serialized names, or the
 * ten-argument constructor builds it, and it passes between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must walk the fields in the same order, because
 * a Parcel stores values without their names.
 */
package eu.welvilio.ampokitapenak.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExpenseData implements Parcelable {
	@SerializedName("title")		public String title; 
	@SerializedName("type")			public String type;
	@SerializedName("other_type")	public String other_type;
	@SerializedName("source")		public String source;
	@SerializedName("date")			public String date;
	@SerializedName("amount")		public String amount;
	@SerializedName("km")			public String km;
	@SerializedName("currency")		public String currency;
	@SerializedName("uid")			public String uid;
	@SerializedName("timestamp")	public String timestamp;
	
	public ExpenseData( String title, String type, String other_type, String source, String date, String amount, String km, String currency, String uid, String timestamp ) {
		this.title = title;
		this.type = type;
		this.other_type = other_type;
		this.source = source;
		this.date = date;
		this.amount = amount;
		this.km = km;
		this.currency = currency;
		this.uid = uid;
		this.timestamp = timestamp;
	}
	
	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them, so reordering either
	 * side without the other shifts values into the wrong fields.
	 */
	private ExpenseData(Parcel in) {
    	title = in.readString();
    	type = in.readString();
		other_type = in.readString();
		source = in.readString();
		date = in.readString();
		amount = in.readString();
		km = in.readString();
    	currency = in.readString();
    	uid = in.readString();
    	timestamp = in.readString();
    }
 
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(title);
    	dest.writeString(type);
    	dest.writeString(other_type);
    	dest.writeString(source);
    	dest.writeString(date);
    	dest.writeString(amount);
    	dest.writeString(km);
    	dest.writeString(currency);
    	dest.writeString(uid);
    	dest.writeString(timestamp);
    }
 
    /**
     * Android finds this static CREATOR by reflection to rebuild instances, and newArray serves
     * typed array unparceling.
     */
    public static final Parcelable.Creator<ExpenseData> CREATOR = new Parcelable.Creator<ExpenseData>() {
        public ExpenseData createFromParcel(Parcel in) {
            return new ExpenseData(in);
        }
 
        public ExpenseData[] newArray(int size) {
            return new ExpenseData[size];
        }
    };
}
