/*
 * Gson-mapped outgoing bundle of a trip with its expense, bankroll, transfer and exchange lists.
 * It mirrors DownloadSyncTrip, but its parts carry no server id, trip_id or created and modified
 * stamps.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadSyncTrip {

    @SerializedName("Trip")
    public UploadSyncTripTrip trip;

    @SerializedName("Expense")
    public List<UploadSyncTripExpense> expense;

    @SerializedName("Bankroll")
    public List<UploadSyncTripBankroll> bankroll;

    @SerializedName("Transfer")
    public List<UploadSyncTripTransfer> transfer;

    @SerializedName("Exchange")
    public List<UploadSyncTripExchange> exchange;

}
