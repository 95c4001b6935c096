/*
 * Gson-mapped bundle of one trip record with its expense, bankroll, transfer and exchange lists,
 * read from capitalised JSON keys such as "Trip" and "Expense".
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadSyncTrip {

    @SerializedName("Trip")
    public DownloadSyncTripTrip trip;

    @SerializedName("Expense")
    public List<DownloadSyncTripExpense> expense;

    @SerializedName("Bankroll")
    public List<DownloadSyncTripBankroll> bankroll;

    @SerializedName("Transfer")
    public List<DownloadSyncTripTransfer> transfer;

    @SerializedName("Exchange")
    public List<DownloadSyncTripExchange> exchange;

}
