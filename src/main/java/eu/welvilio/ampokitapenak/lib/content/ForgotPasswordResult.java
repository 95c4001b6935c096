/*
 * Gson target for a forgot-password response holding only a result string.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResult {
	@SerializedName("result")	public String result;
}
