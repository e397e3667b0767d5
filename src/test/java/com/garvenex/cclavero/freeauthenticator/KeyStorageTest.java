/*
 * Checks that keys inserted, updated and deleted through the view model reach an observer of the
 * whole key list, and that a database opened again from its file returns the same rows. The
 * observer turns each list it gets into one string of rows, "id:description/privateKey/token", and
 * appends it to seen. waitForSeen polls until the newest string matches. The keys field always
 * holds the latest list, so the test edits and deletes the same objects the observer was given.
 */
package com.garvenex.cclavero.freeauthenticator;

import android.arch.lifecycle.Observer;

import com.garvenex.cclavero.freeauthenticator.data.KeyViewModel;
import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


public class KeyStorageTest extends AppTestBase {

    /**
     * One string per delivered list, in delivery order; only the last one is compared.
     */
    private final List<String> seen = new ArrayList<>();

    private List<AuthenticatorKey> keys = new ArrayList<>();

    private KeyViewModel observedViewModel() {
        KeyViewModel viewModel = new KeyViewModel(RuntimeEnvironment.getApplication());
        viewModel.getAllKeys().observeForever(new Observer<List<AuthenticatorKey>>() {
            @Override
            public void onChanged(List<AuthenticatorKey> list) {
                keys = list;
                StringBuilder rows = new StringBuilder();
                for (AuthenticatorKey key : list) {
                    rows.append(key.getId()).append(':').append(key.getDescription()).append('/')
                            .append(key.getPrivateKey()).append('/').append(key.getToken()).append(' ');
                }
                // trim drops the trailing space; an empty list gives "", which is what the first
                // wait expects.
                seen.add(rows.toString().trim());
            }
        });
        return viewModel;
    }

    private void waitForSeen(String rows) throws Exception {
        waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1).equals(rows));
    }

    @Test
    public void insertUpdateAndDeleteReachTheObserverAndTheFile() throws Exception {
        KeyViewModel viewModel = observedViewModel();
        // Waiting for the empty list first means the inserts start from an empty table.
        waitForSeen("");
        viewModel.insert(new AuthenticatorKey("Mail", "c2VjcmV0"));
        viewModel.insert(new AuthenticatorKey("Bank", "b3RoZXI=", "123456"));
        // Ids 1 and 2 follow insert order; Mail was built without a token, which StringBuilder
        // appends as "null".
        waitForSeen("1:Mail/c2VjcmV0/null 2:Bank/b3RoZXI=/123456");

        AuthenticatorKey mail = keys.get(0);
        mail.setDescription("Work mail");
        mail.setToken("654321");
        viewModel.update(mail);
        waitForSeen("1:Work mail/c2VjcmV0/654321 2:Bank/b3RoZXI=/123456");

        viewModel.delete(keys.get(1));
        waitForSeen("1:Work mail/c2VjcmV0/654321");

        // The database opened anew from its file, its schema checked, holds the same rows.
        forgetDatabase();
        // Without clearing, the final string from the old observer would satisfy the next wait at
        // once.
        seen.clear();
        observedViewModel();
        waitForSeen("1:Work mail/c2VjcmV0/654321");
    }
}
