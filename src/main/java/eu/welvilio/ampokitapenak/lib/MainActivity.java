/*
 * Hosts the main screen: a navigation drawer whose selections swap the content fragment or open
 * settings, plus an action bar item that opens the new-trip form. Each resume first restarts the
 * activity if the stored language changed since creation, then registers the sync account and
 * requests an immediate sync. loadViews must run in onCreate after setContentView, because the
 * drawer fragment and layout are looked up by id there. The logout fragment and the account-error
 * dialog both clear the stored session with the same preference calls and close the activity.
 */
package eu.welvilio.ampokitapenak.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.fragment.LocalListFragment;
import eu.welvilio.ampokitapenak.lib.gcm.GcmManager;
import eu.welvilio.ampokitapenak.lib.menu.DrawerMenu;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.sync.GenericAmpoAccountService;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {


    private static final String TAG = "MainActivity";

    /**
     * Language stored when the activity was created, or null if none was stored then; onResume
     * compares the current setting against it.
     */
    private Language mCurrentLanguage = null;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;

    /**
     * Drawer entry whose fragment is currently shown; it changes only when a fragment replaces the
     * content, so opening settings leaves it as it was.
     */
    private DrawerMenu mCurrentMenu = DrawerMenu.LISTA_CURSOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppBaseThemeMainActivity);
        setContentView(R.layout.activity_main);
        setTitle(R.string.main_title);
        if (MagicAppPreferenceManager.hasLanguage(getApplicationContext())) {
            mCurrentLanguage = MagicAppPreferenceManager.getLanguage(getApplicationContext());
        }

        loadViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value is read before the hasLanguage check but compared only when a language exists.
        // For example, if none was stored at creation and one has been chosen since, the null
        // field differs and the activity restarts.
        Language currentLanguage = MagicAppPreferenceManager.getLanguage(getApplicationContext());
        if (MagicAppPreferenceManager.hasLanguage(getApplicationContext())) {
            if (currentLanguage != mCurrentLanguage) {
                // Finishing and starting the same intent recreates the activity, so onCreate runs
                // again and stores the new language; the sync below is still requested on this
                // resume.
                finish();
                startActivity(getIntent());
            }
        }
        inmediateSync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 500, 501 and 502 select drawer positions 0, 1 and 2; RESULT_CANCELED or any
        // other code leaves the selection unchanged. For example, a child finishing with 502
        // selects position 2.
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
                case 500:
                    mNavigationDrawerFragment.selectItem(0);
                    break;
                case 501:
                    mNavigationDrawerFragment.selectItem(1);
                    break;
                case 502:
                    mNavigationDrawerFragment.selectItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * findFragmentById needs the layout from setContentView, or it returns null and setUp fails.
     * The title saved here is the main_title set just before in onCreate.
     */
    private void loadViews() {
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Called by the drawer fragment with the chosen entry. The title is taken from the entry's
     * resource even for SETTINGS, which starts SettingsActivity and returns before the content is
     * touched; unknown entries fall back to LocalListFragment.
     */
    @Override
    public void onNavigationDrawerItemSelected(DrawerMenu menu) {
        // update the main content by replacing fragments
        mTitle = getString(menu.getResId());

        Fragment fragment;
        switch (menu) {
            case LISTA_CURSOR:
                fragment = new LocalListFragment();
                break;
            case SETTINGS:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                return;
            case LOGOUT:
                fragment = LogoutFragment.newInstance();
                break;
            default:
                fragment = new LocalListFragment();
                break;
        }

        mCurrentMenu = menu;

        // replace removes whatever fragment is in the container, so only one content fragment is
        // shown at a time.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * While the drawer is open this screen's items are not inflated and the superclass decides the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.bidaiak, menu);
            restoreActionBar();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        // The add_trip item opens NewTripActivity; every other item goes to the superclass.
        if (id == R.id.add_trip) {
            Intent addTripIntent = new Intent(this, NewTripActivity.class);
            startActivity(addTripIntent);

            Log.d(TAG, "Bidai bat gehitu!");

            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Makes sure the sync account is registered with AccountManager under type "ampo.welvilio.eu",
     * then requests an immediate sync. The request is made even when the account is null or could
     * not be added.
     */
    private void inmediateSync() {
        // Get the sync account
        Account mAccount = GenericAmpoAccountService.GetAccount();
        // With a null account no registration is tried and the error dialog is shown, whose button
        // clears the session and closes the activity.
        if (mAccount != null) {
            AccountManager mAccountManager = (AccountManager) this.getSystemService(
                    ACCOUNT_SERVICE);
            /*
         * Add the account and account type, no password or user data,
         * unless it is already registered; otherwise report an error.
         */
            boolean exists = false;
            // Account equality compares name and type, so an account already registered under this
            // type is not added a second time.
            Account[] accountList = mAccountManager.getAccountsByType(
                    "ampo.welvilio.eu");
            for (Account account : accountList) {
                if (account.equals(mAccount)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // addAccountExplicitly returns false when the account cannot be added, which also
                // ends in the error dialog.
                if (mAccountManager.addAccountExplicitly(mAccount, null, null)) {
                    Log.i(TAG, "Got account, launching sync...");
                } else {
                    Log.e(TAG, "Ezin izan da sync kontua altan eman managerrean");
                    this.displayMessageBox(getString(R.string.accountErrorTitle), getString(R.string.accountErrorMsg),
                            R.string.ok);
                }
            } else {
                Log.i(TAG, "Kontua dagoeneko existitzen da");
            }
        } else {
            Log.e(TAG, "Ezin izan da sync kontua sortu");
            this.displayMessageBox(getString(R.string.accountErrorTitle), getString(R.string.accountErrorMsg),
                    R.string.ok);
        }
        //Launch
        Bundle settingsBundle = new Bundle();
        // MANUAL makes the framework ignore the sync settings and backoff, and EXPEDITED puts the
        // request at the front of the queue.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(
                mAccount,
                "eu.welvilio.ampokitapenak.MagicApp",
                settingsBundle);

        Log.i(TAG, "Inmediate syncing launched...");
    }

    /**
     * Shows an alert with one button labelled by OkStringResource. Pressing it clears the stored
     * user, both user ids, the logged flag, Nan, Pin and the visa flag, then finishes the
     * activity; dismissing the dialog another way skips all of that.
     */
    public void displayMessageBox(String title,String text, int OkStringResource)
    {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(OkStringResource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clear the stored session and close
                        MagicAppPreferenceManager.setCurrentUser(getApplicationContext(), null);
                        MagicAppPreferenceManager.setCurrentUserLocalId(getApplicationContext(), null);
                        MagicAppPreferenceManager.setCurrentUserWsId(getApplicationContext(), null);
                        MagicAppPreferenceManager.setLogged(getApplicationContext(), false);
                        MagicAppPreferenceManager.setNan(getApplicationContext(), null);
                        MagicAppPreferenceManager.setPin(getApplicationContext(), null);
                        MagicAppPreferenceManager.setVisa(getApplicationContext(), false);
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Logs out as a side effect of being shown: selecting the LOGOUT drawer entry creates it, and
     * onCreateView clears the session and closes the activity before the view is of any use.
     */
    public static class LogoutFragment extends Fragment {
        @InjectView(R.id.section_label)
        TextView label;

        public static LogoutFragment newInstance() {
            return new LogoutFragment();
        }

        public LogoutFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            ButterKnife.inject(this, rootView);
            label.setText("");

            // Clears the same session values as the error dialog, then also unregisters from GCM
            // and clears the stored registration id.
            MagicAppPreferenceManager.setCurrentUser(getActivity(), null);
            MagicAppPreferenceManager.setCurrentUserLocalId(getActivity(), null);
            MagicAppPreferenceManager.setCurrentUserWsId(getActivity(), null);
            MagicAppPreferenceManager.setLogged(getActivity(), false);
            MagicAppPreferenceManager.setNan(getActivity(), null);
            MagicAppPreferenceManager.setPin(getActivity(), null);
            MagicAppPreferenceManager.setVisa(getActivity(), false);
            new GcmManager(getActivity()).unregister();
            MagicAppPreferenceManager.setRegistrationId(getActivity(), null, 0);
            // 502 goes back to the screen that started this one: LoginActivity stays open on it,
            // and SetPinActivity passes it on.
            getActivity().setResult(502);
            getActivity().finish();
            return rootView;
        }
    }
}
