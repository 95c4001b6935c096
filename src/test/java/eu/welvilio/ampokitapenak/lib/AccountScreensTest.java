/*
 * Drives RegisterActivity, ForgotPasswordActivity and ImageViewer under Robolectric against the
 * backend from WithBackend, typing into fields and clicking buttons. Each request is awaited with
 * TestSupport.idleUntil on a visible effect: the activity finishing, the progress view hiding or a
 * toast appearing. Local validation must set EditText errors without sending a request, and a
 * failed connection must end in requestFailedToast with the screen still open.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import eu.welvilio.ampokitapenak.R;

import static eu.welvilio.ampokitapenak.lib.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends WithBackend {


    /**
     * Types into all four fields, empty ones included, before clicking, so each test controls
     * validity only through the values it passes.
     */
    private static void fill(Activity a, String email, String password, String name, String phone) {
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        type(a, R.id.name, name);
        type(a, R.id.phone, phone);
        a.findViewById(R.id.register).performClick();
    }

    private static CharSequence error(Activity a, int id) {
        // Null means the field passed validation.
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void registerFinishesWithResultOk() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, "new@ampo.example", "secret", "Nora", "600111222");
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After a successful register, getNan("1000") returns an empty string. In the validation
        // test below it stays null, which shows that nothing was sent.
        assertEquals("", backend.getNan("1000"));
    }

    @Test
    public void registerWithATakenEmailKeepsTheFormOpen() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, "miren@ampo.example", "Other-12", "Miren Bis", "943555011");
        // The progress view returning to GONE is the sign that the request has been answered. The
        // form must then be visible again, with the typed name kept.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.auth_progress).getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_form).getVisibility());
        assertEquals("Miren Bis", ((EditText) activity.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void registerMarksBadEmailAndMissingPhoneAndSendsNothing() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, "not-an-email", "secret", "Nora", "");
        // One click sets both errors, so validation goes on past the first bad field.
        assertEquals(activity.getString(R.string.email_error), error(activity, R.id.email).toString());
        assertEquals(activity.getString(R.string.phone_error), error(activity, R.id.phone).toString());
        assertNull(error(activity, R.id.password));
        assertNull(error(activity, R.id.name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_form).getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(backend.getNan("1000"));
    }

    @Test
    public void forgotPasswordFinishesOnlyForAKnownEmail() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        View progress = activity.findViewById(R.id.auth_progress);
        // "ane@" fails local validation, so the progress view never appears.
        type(activity, R.id.email, "ane@");
        activity.findViewById(R.id.send).performClick();
        assertNotNull(error(activity, R.id.email));
        assertEquals(View.GONE, progress.getVisibility());

        // "nobody.example" passes local validation, so the earlier error is cleared and the
        // progress view appears at once, before the request returns.
        type(activity, R.id.email, "nobody.example");
        activity.findViewById(R.id.send).performClick();
        assertNull(error(activity, R.id.email));
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_form).getVisibility());
        // An unknown email brings the form back with no toast and no finish. Only the known email
        // below finishes the screen with forgotPasswordToast.
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        ((EditText) activity.findViewById(R.id.email)).setText("miren@ampo.example");
        activity.findViewById(R.id.send).performClick();
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.forgotPasswordToast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordAndRegisterTellAFailedRequest() throws Exception {
        // Binding to port 0 and closing the socket at once leaves a local port with nothing
        // listening on it, so requests to it fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The property is set before the activities are built, so both screens below use the
        // closed port.
        System.setProperty("ampo.backend", "http://127.0.0.1:" + closed.getLocalPort());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.email, "miren@ampo.example");
        forgot.findViewById(R.id.send).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(forgot.getString(R.string.requestFailedToast), ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        // Clears the first toast, so the next wait sees only the toast from the register request.
        ShadowToast.reset();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "new@ampo.example", "secret", "Nora", "600111222");
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(register.getString(R.string.requestFailedToast), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void imageViewerShowsTheUrl() {
        String url = backend.url() + "/img/receipt.jpg";
        ImageViewer activity = Robolectric.buildActivity(ImageViewer.class,
                new Intent(TestSupport.context(), ImageViewer.class).putExtra("url", url)).setup().get();
        assertEquals(url, activity.getTitle().toString());
        assertEquals(url, ((TextView) activity.findViewById(R.id.source)).getText().toString());
    }
}
