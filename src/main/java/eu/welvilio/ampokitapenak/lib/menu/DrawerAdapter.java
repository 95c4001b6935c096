/*
 * Feeds the navigation drawer list: the constructor adds every DrawerMenu constant in declaration
 * order, and getView builds one row per position showing that constant's string resource as its
 * label.
 */
package eu.welvilio.ampokitapenak.lib.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.welvilio.ampokitapenak.R;

public class DrawerAdapter extends ArrayAdapter<DrawerMenu> {

        public DrawerAdapter(Context context) {
            super(context, R.layout.navigation_drawer_item);
            // Adding in values() order makes each list position equal the constant's ordinal, so
            // position 0 is LISTA_CURSOR and position 2 is LOGOUT.
            for (DrawerMenu menu : DrawerMenu.values()) {
                add(menu);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View item = inflater.inflate(R.layout.navigation_drawer_item, null);

            TextView textView = (TextView) item.findViewById(R.id.text);
            textView.setText(getItem(position).getResId());

            return item;
        }
    }
