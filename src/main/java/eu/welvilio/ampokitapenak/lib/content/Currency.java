/*
 * Immutable currency value that keeps the raw option text as its name, derives its code from that
 * text once, and records whether it belongs to the trip.
 */
package eu.welvilio.ampokitapenak.lib.content;

import eu.welvilio.ampokitapenak.lib.utils.CurrencyHelper;

public class Currency {

	private String name, code;
	private boolean isInTrip;
	
	public Currency( String option, boolean inTrip ) {
		name = option;
		code = CurrencyHelper.shorthandFromOption(option);
		isInTrip = inTrip;
	}
	
	public String getCode() {
		return code;
	}
	
	public boolean isInTrip() {
		return isInTrip;
	}
	
	public String getName() {
		return name;
	}
	
}
