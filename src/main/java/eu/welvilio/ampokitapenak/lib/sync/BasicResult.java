/*
 * Gson-mapped holder for a reply's JSON "result" and "message" string fields.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class BasicResult {

    @SerializedName("result")
    public String result;

    @SerializedName("message")
    public String message;
}
