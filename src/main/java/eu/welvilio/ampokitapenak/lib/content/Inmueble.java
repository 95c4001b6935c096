package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

/**
 * Short form of InmuebleDetail, as the places lists send it. lat and lng are primitive doubles, so
 * a missing key leaves 0.0.
 */
public class Inmueble {
	@SerializedName("id")					public String id;
	@SerializedName("lat")					public double latitude;
	@SerializedName("lng")					public double longitude;
	@SerializedName("denominacion")			public String denominacion;
	@SerializedName("tipo_inmueble")		public String tipoInmueble;
	@SerializedName("termino_municipal")	public String terminoMunicipal;
}
