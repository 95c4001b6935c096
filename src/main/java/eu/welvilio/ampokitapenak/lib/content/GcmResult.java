/*
 * Gson target for a response holding a result string and a message.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class GcmResult {
	@SerializedName("result")	public String result;
	@SerializedName("message")	public String message;
}
