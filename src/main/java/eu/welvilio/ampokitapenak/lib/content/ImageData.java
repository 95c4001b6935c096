/*
 * Gson target pairing an image's name with its url from JSON.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class ImageData {
	@SerializedName("name")	public String name;
	@SerializedName("url")	public String url;
}
