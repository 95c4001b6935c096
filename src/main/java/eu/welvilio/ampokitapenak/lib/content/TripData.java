/*
 * Carries one trip, filled from JSON by Gson through the serialized names or built by the
 * constructor, and passed between Android components as a Parcelable. The Parcel constructor reads
 * an int and then eight strings, in the same order writeToParcel writes them.
 */
package eu.welvilio.ampokitapenak.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TripData implements Parcelable {
	@SerializedName("id")			public Integer id;
	@SerializedName("title")		public String title;
	@SerializedName("country")		public String country;
	@SerializedName("project")		public String project;
	@SerializedName("start_date")	public String start_date;
	@SerializedName("end_date")		public String end_date;
	@SerializedName("type")			public String type;
	@SerializedName("uid")			public String uid;
	@SerializedName("timestamp")	public String timestamp;
	
	public TripData( Integer id, String title, String country, String project, String start_date, String end_date, String type, String uid, String timestamp ) {
		this.id = id;
		this.title = title;
		this.country = country;
		this.project = project;
		this.start_date = start_date;
		this.end_date = end_date;
		this.type = type;
		this.uid = uid;
		this.timestamp = timestamp;
	}
	
	private TripData(Parcel in) {
    	// readInt always yields a value, so a TripData rebuilt from a Parcel never has a null id.
    	id = in.readInt();
    	title = in.readString();
    	country = in.readString();
    	project = in.readString();
    	start_date = in.readString();
    	end_date = in.readString();
    	type = in.readString();
    	uid = in.readString();
    	timestamp = in.readString();
    }
 
    @Override
    public int describeContents() {
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// writeInt unboxes the Integer id, so id must be non-null before parceling or a
    	// NullPointerException is thrown; the strings that follow may be null.
    	dest.writeInt(id);
    	dest.writeString(title);
    	dest.writeString(country);
    	dest.writeString(project);
    	dest.writeString(start_date);
    	dest.writeString(end_date);
    	dest.writeString(type);
    	dest.writeString(uid);
    	dest.writeString(timestamp);
    }
 
    /**
     * Parcelable requires this static CREATOR, and Android uses it to rebuild TripData objects and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<TripData> CREATOR = new Parcelable.Creator<TripData>() {
        public TripData createFromParcel(Parcel in) {
            return new TripData(in);
        }
 
        public TripData[] newArray(int size) {
            return new TripData[size];
        }
    };
}
