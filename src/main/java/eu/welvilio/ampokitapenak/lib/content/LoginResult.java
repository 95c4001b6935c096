/*
 * Gson target for a login response with result, message and userId.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
	@SerializedName("result")	public String result;
	@SerializedName("message")	public String message;
	@SerializedName("userId")	public String userId;
}
