/*
 * Gson-mapped outgoing bankroll with only an amount and a currency, both strings.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class UploadSyncTripBankroll {

    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;
}
