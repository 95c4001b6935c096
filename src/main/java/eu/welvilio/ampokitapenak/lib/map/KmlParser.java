package eu.welvilio.ampokitapenak.lib.map;

import android.location.Location;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that adds the points of every <coordinates> element to a Track, in order. Each point
 * is a "lng,lat[,alt]" tuple and tuples are separated by white space.
 */
public class KmlParser extends DefaultHandler {

    private static final String COORDINATES = "coordinates";

    private Track mTrack;
    private StringBuilder mText;

    public KmlParser(Track track) {
        mTrack = track;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (COORDINATES.equals(localName) || COORDINATES.equals(qName)) {
            mText = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The text may come in several chunks, so it is gathered until the element ends.
        if (mText != null) {
            mText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (mText != null && (COORDINATES.equals(localName) || COORDINATES.equals(qName))) {
            String text = mText.toString().trim();
            mText = null;
            if (text.length() == 0) {
                return;
            }
            for (String tuple : text.split("\\s+")) {
                String[] values = tuple.split(",");
                Location location = new Location("kml");
                location.setLongitude(Double.parseDouble(values[0]));
                location.setLatitude(Double.parseDouble(values[1]));
                if (values.length > 2) {
                    location.setAltitude(Double.parseDouble(values[2]));
                }
                mTrack.addLocation(location);
            }
        }
    }
}
