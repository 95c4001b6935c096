/*
 * Fixes the drawer entries and their order; each constant carries the string resource id shown as
 * its label.
 */
package eu.welvilio.ampokitapenak.lib.menu;

import eu.welvilio.ampokitapenak.R;

public enum DrawerMenu {

    LISTA_CURSOR(R.string.menu_bidaiak),
    SETTINGS(R.string.menu_settings),
    LOGOUT(R.string.menu_logout);

    private int resId;

    private DrawerMenu(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
