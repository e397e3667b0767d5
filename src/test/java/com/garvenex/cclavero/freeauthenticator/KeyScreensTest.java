/*
 * Drives the screens for adding, renaming and deleting keys as a user would, then waits for the
 * main list to change. Adding goes from the floating button through the option dialog to the
 * keyboard screen, whose result is handed back to the main screen. Renaming and deleting go
 * through a row's popup menu and then a dialog. The last test binds the list's adapter directly to
 * check how the code's color follows the seconds left.
 */
package com.garvenex.cclavero.freeauthenticator;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvenex.cclavero.freeauthenticator.activities.AddKeyKeyboardActivity;
import com.garvenex.cclavero.freeauthenticator.adapters.KeyListAdapter;
import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeyScreensTest extends AppTestBase {

    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    /**
     * FAB, then "Type the key": the keyboard screen as the main screen started it.
     */
    private AddKeyKeyboardActivity openKeyboardScreen() {
        // Item 1 of the dialog is keyboard input, in the order of the add-key options. The started
        // intent is only peeked at, so returnResult can still take it.
        main.findViewById(R.id.fab).performClick();
        latestDialog().getListView().performItemClick(null, 1, 1);
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddKeyKeyboardActivity.class, started).setup().get();
    }

    private void type(AddKeyKeyboardActivity screen, String description, String key) {
        ((EditText) screen.findViewById(R.id.service_description)).setText(description);
        ((EditText) screen.findViewById(R.id.private_key_value)).setText(key);
        screen.findViewById(R.id.add_button).performClick();
    }

    @Test
    public void addsATypedKeyWithItsCode() throws Exception {
        startMain();
        AddKeyKeyboardActivity screen = openKeyboardScreen();
        type(screen, "Mail", SECRET);
        // Finishing shows the typed key was accepted. The list is then awaited only after the
        // result has been handed to the main screen.
        assertTrue(screen.isFinishing());
        returnResult(screen);

        waitFor(() -> listed().equals(Collections.singletonList("Mail")));
        assertTrue(isCurrentCode(SECRET, text(row(0), R.id.code)));
    }

    @Test
    public void refusesAnEmptyDescriptionAndAShortOrInvalidKey() throws Exception {
        startMain();
        AddKeyKeyboardActivity screen = openKeyboardScreen();
        EditText description = screen.findViewById(R.id.service_description);
        EditText key = screen.findViewById(R.id.private_key_value);

        // A blank description is flagged, while the valid key gets no error.
        type(screen, "  ", SECRET);
        assertEquals(screen.getString(R.string.message_error_description_empty), description.getError().toString());
        assertNull(key.getError());

        // A key one character short and a key with a character outside Base 32 both get the
        // too-short message, and the screen stays open.
        for (String tooShort : new String[]{"JBSWY3DPEHPK3PX", "JBSWY3DP!HPK3PXP"}) {
            type(screen, "Mail", tooShort);
            assertEquals(screen.getString(R.string.message_error_private_key_too_short), key.getError().toString());
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void renamesAKeyFromItsRowMenu() throws Exception {
        startMain();
        addKey("Mail", SECRET);
        // Item 0 of a row's menu renames the key. Its dialog opens with the current description
        // ready to edit.
        chooseRowMenuItem(0, 0);
        android.support.v7.app.AlertDialog dialog = latestDialog();
        assertEquals("Mail", find(dialog.getWindow().getDecorView(), EditText.class).getText().toString());
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Work mail");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> listed().equals(Collections.singletonList("Work mail")));
    }

    @Test
    public void deletesAKeyFromItsRowMenuOnceConfirmed() throws Exception {
        startMain();
        addKey("Mail", SECRET);
        addKey("Bank", SECRET);
        // Item 1 deletes the key, but only after the dialog's positive button. Both rows share one
        // secret, so only the description shows which row went.
        chooseRowMenuItem(1, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> listed().equals(Collections.singletonList("Mail")));
    }

    @Test
    public void colorsTheCodeBySecondsLeft() throws Exception {
        startMain();
        // The adapter is used without the list. The raw RecyclerView.Adapter reference lets the
        // generic create and bind methods take a plain ViewHolder.
        KeyListAdapter keyAdapter = new KeyListAdapter(main);
        RecyclerView.Adapter adapter = keyAdapter;
        // The key carries its code as the token and has an empty private key.
        keyAdapter.setKeys(Collections.singletonList(new AuthenticatorKey("Mail", "", "123456")));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        // Read the arrays as pairs: above 10 seconds gives the primary color, 10 to 6 the warning
        // color, 5 to 0 the danger color, and -1 falls back to primary.
        int[] seconds = {30, 11, 10, 6, 5, 0, -1};
        int[] colors = {R.color.colorPrimary, R.color.colorPrimary, R.color.colorWarning, R.color.colorWarning,
                R.color.colorDanger, R.color.colorDanger, R.color.colorPrimary};
        for (int i = 0; i < seconds.length; i++) {
            keyAdapter.setSecondsRemaining(seconds[i]);
            adapter.onBindViewHolder(holder, 0);
            TextView code = holder.itemView.findViewById(R.id.code);
            assertEquals("at " + seconds[i], main.getResources().getColor(colors[i]), code.getCurrentTextColor());
        }
    }
}
