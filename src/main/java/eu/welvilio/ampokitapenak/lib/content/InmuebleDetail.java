/*
 * Gson target for one detailed record, with its JSON keys mapped onto fields. The coordinates are
 * read as doubles, and a photo folder plus a list of file names are kept, which getPhotoUrls joins
 * into full photo paths.
 */
package eu.welvilio.ampokitapenak.lib.content;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InmuebleDetail {
	@SerializedName("id")						public String id;
	@SerializedName("lat")						public double latitude;
	@SerializedName("lng")						public double longitude;
	@SerializedName("denominacion")				public String denominacion;
	@SerializedName("tipo_inmueble")			public String tipoInmueble;
	@SerializedName("termino_municipal")		public String terminoMunicipal;
	@SerializedName("utm_x")					public String utmX;
	@SerializedName("utm_y")					public String utmY;
	@SerializedName("localizacion")				public String localizacion;
	@SerializedName("estacion_megalitica")		public String estacionMegalitica;
	@SerializedName("historia_investigacion")	public String historiaInvestigacion;
	@SerializedName("secuencia_cultural")		public String secuenciaCultural;
	@SerializedName("descripcion")				public String descripcion;
	@SerializedName("bibliografia")				public String bibliografia;
	@SerializedName("descubrimiento")			public String descubrimiento;
	@SerializedName("fotos_ruta")				public String fotosRuta;
	@SerializedName("fotos")					public List<String> fotos;
	
	private List<String> photoUrls;
	
	public List<String> getPhotoUrls() {
		// The list is built only on the first call and then cached, so later changes to fotos or
		// fotosRuta are not reflected; an empty fotos caches an empty list.
		if( photoUrls == null ) {
			photoUrls = new ArrayList<String>();
			// Each entry is fotosRuta followed by one file name, with spaces in both replaced by
			// %20; for example, "img/a b/" and "c d.jpg" give "img/a%20b/c%20d.jpg". Both fields
			// must be non-null here.
			for( String f : fotos )
				photoUrls.add(fotosRuta.replace(" ", "%20") + f.replace(" ", "%20") );
		}
		return photoUrls;
	}
}
