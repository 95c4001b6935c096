/*
 * GetAccount builds a new Account from two fixed constants on each call. The service creates its
 * Authenticator in onCreate and returns that authenticator's binder from onBind. Each of the seven
 * overridden operations returns null and never uses its response argument.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account the app syncs under, and the service that gives the system its authenticator. The
 * account has no password or token, so the authenticator does nothing.
 */
public class GenericAmpoAccountService extends Service {

    private static final String ACCOUNT_TYPE = "ampo.welvilio.eu";
    private static final String ACCOUNT_NAME = "Ampo Kitapenak";

    private Authenticator mAuthenticator;

    /**
     * Each call returns a new object, but Account equality depends on name and type, so the
     * results of all calls compare equal.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate always runs before onBind, which dereferences
        // mAuthenticator.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to the enclosing
     * service.
     */
    public class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // Returning null means this class supplies no result when an account of this type is
            // added.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            // No token is produced, so a caller asking for an auth token for this account gets
            // none from this class.
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) {
            return null;
        }
    }
}
