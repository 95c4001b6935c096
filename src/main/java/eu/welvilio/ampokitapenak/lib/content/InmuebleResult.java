/*
 * Gson wrapper for the JSON array under the inmuebles key.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InmuebleResult {
	@SerializedName("inmuebles")	public List<Inmueble> inmuebles;
}
