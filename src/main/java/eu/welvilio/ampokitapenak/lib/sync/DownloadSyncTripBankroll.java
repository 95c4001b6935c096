/*
 * Gson-mapped bankroll row tied to a trip by trip_id; every field, the amount and the timestamps
 * included, is kept as a string.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class DownloadSyncTripBankroll {
    @SerializedName("id")
    public String id;

    @SerializedName("trip_id")
    public String trip_id;

    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("created")
    public String created;

    @SerializedName("modified")
    public String modified;
}
