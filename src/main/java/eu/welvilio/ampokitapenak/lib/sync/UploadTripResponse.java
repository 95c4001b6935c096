/*
 * Gson-mapped upload reply with result and message strings, shaped like BasicResult.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class UploadTripResponse {

    @SerializedName("result")
    public String result;

    @SerializedName("message")
    public String message;
}
