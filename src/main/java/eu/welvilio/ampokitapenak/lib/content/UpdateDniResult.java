/*
 * Holds one string that Gson reads from the JSON field named result.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

public class UpdateDniResult {
    @SerializedName("result")
    public String result;
}
