package com.garvenex.cclavero.freeauthenticator.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garvenex.cclavero.freeauthenticator.R;

/**
 * Lets the user choose how to add a key, and tells the activity that shows it.
 */
public class AddKeyDialogFragment extends DialogFragment {

    /**
     * The options in the order of R.array.add_key_options.
     */
    private static final String[] OPTIONS = {"qr_scanner", "keyboard_input"};

    /**
     * Implemented by the activity that shows the dialog.
     */
    public interface AddKeyOptionListener {
        void onAddKeyOptionSelected(String option);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_add_key_dialog)
                .setItems(R.array.add_key_options, (dialog, which) ->
                        ((AddKeyOptionListener) requireActivity()).onAddKeyOptionSelected(OPTIONS[which]))
                .create();
    }
}
