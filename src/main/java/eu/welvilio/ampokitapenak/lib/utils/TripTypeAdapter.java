package eu.welvilio.ampokitapenak.lib.utils;

import android.content.Context;

/**
 * Spinner adapter of the trip types, in getIndex() order, showing each type's localized name.
 */
public class TripTypeAdapter extends ResourceNameAdapter<TripType> {

    public TripTypeAdapter(Context context) {
        super(context);
        TripType[] types = new TripType[TripType.values().length];
        for (TripType type : TripType.values()) {
            types[type.getIndex()] = type;
        }
        addAll(types);
    }

    @Override
    int getResId(TripType item) {
        return item.getResId();
    }
}
