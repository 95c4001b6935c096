/*
 * Drives a DateTextWatcher on a Robolectric EditText one keystroke at a time. It checks that
 * digits gain dashes as in 2015-03-07, that an eleventh char is refused, and that deleting down to
 * a dash position also removes the digit before it.
 */
package eu.welvilio.ampokitapenak.lib;

import android.text.Editable;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.welvilio.ampokitapenak.lib.utils.DateTextWatcher;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateTextWatcherTest {

    private EditText date;

    @Before
    public void setUp() {
        date = new EditText(TestSupport.context());
        date.addTextChangedListener(new DateTextWatcher());
    }

    private void type(String keys) {
        // One append per char, so the watcher reacts to each keystroke rather than to one bulk
        // insert.
        for (char c : keys.toCharArray()) {
            date.getText().append(c);
        }
    }

    private String deleteLast() {
        Editable text = date.getText();
        text.delete(text.length() - 1, text.length());
        return text.toString();
    }

    @Test
    public void typingAddsTheDashesAndStopsAtTenChars() {
        type("20150307");
        assertEquals("2015-03-07", date.getText().toString());
        type("1");
        assertEquals("2015-03-07", date.getText().toString());
    }

    @Test
    public void deletingDownToADashLengthAlsoDropsTheCharBeforeIt() {
        type("20150307");
        assertEquals("2015-03-0", deleteLast());
        assertEquals("2015-03-", deleteLast());
        // Deleting the dash leaves 2015-03, seven chars, so the 3 goes too; deleting a digit after
        // a dash, as on the line above, keeps the dash.
        assertEquals("2015-0", deleteLast());
        assertEquals("2015-", deleteLast());
        assertEquals("201", deleteLast());
    }
}
