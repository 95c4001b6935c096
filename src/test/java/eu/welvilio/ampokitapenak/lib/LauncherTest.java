/*
 * Finds the app's launcher activity the way a home screen would, by asking the package manager for
 * ACTION_MAIN with CATEGORY_LAUNCHER in this package, builds that class through Robolectric and
 * checks that it is LoginActivity with the username field and the auth form visible.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.welvilio.ampokitapenak.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityShowsTheLoginForm() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        // get(0) takes the first match, so if no launcher activity resolves the test fails with
        // IndexOutOfBoundsException before any assertion runs.
        ResolveInfo info = TestSupport.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();

        assertEquals(LoginActivity.class, activity.getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usernameLDAP).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_form).getVisibility());
    }
}
