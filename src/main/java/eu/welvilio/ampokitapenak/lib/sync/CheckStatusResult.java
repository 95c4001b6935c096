/*
 * Gson-mapped reply that splits trip references into "down" and "up" lists, each entry shaped like
 * CheckStatusRequestTrip.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckStatusResult {

    @SerializedName("down")
    public List<CheckStatusRequestTrip> down;

    @SerializedName("up")
    public List<CheckStatusRequestTrip> up;
}
