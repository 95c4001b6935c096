package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one item of the news list. Each field stays null when its key is missing.
 */
public class NewsResult {
	@SerializedName("id")			public String id;
	@SerializedName("title")		public String title;
	@SerializedName("description")	public String description;
	@SerializedName("date")			public String date;
}
