/*
 * Subclasses add their items and supply getResId. Both view methods replace ArrayAdapter's
 * toString text with that string resource, and the drop-down row also reflects isEnabled.
 */
package eu.welvilio.ampokitapenak.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter that shows each item by its localized name, a string resource.
 */
abstract class ResourceNameAdapter<T> extends ArrayAdapter<T> {

    ResourceNameAdapter(Context context) {
        // Both simple spinner layouts are single TextViews, which is why the casts below hold.
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    abstract int getResId(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getResId(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getResId(getItem(position)));
        // Greys out the rows that a subclass disables, for example mileage in the VISA expense
        // type list.
        view.setEnabled(isEnabled(position));
        return view;
    }
}
