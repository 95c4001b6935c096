/*
 * Gson target for a registration response carrying only a result string.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class RegisterResult {
	@SerializedName("result")	public String result;
}
