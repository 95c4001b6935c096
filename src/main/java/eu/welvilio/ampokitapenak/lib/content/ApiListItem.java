/*
 * Gson target for one JSON list entry with title, image and description keys.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class ApiListItem {

	@SerializedName("title")		public String title;
	@SerializedName("image")		public String image;
	@SerializedName("description")	public String description;
	
}
