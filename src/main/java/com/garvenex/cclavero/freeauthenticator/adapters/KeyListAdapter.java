/*
 * Feeds a RecyclerView with one row per AuthenticatorKey, showing its token, its description and a
 * countdown shared by all rows. The owner supplies the list through setKeys and the seconds left
 * through setSecondsRemaining. bindKey reads both each time a row is bound and colours the token
 * by how close it is to expiry. Each row's menu button opens a popup whose edit and delete items
 * are reported to the single OnKeyActionListener, with a flag that tells which one was chosen.
 */
package com.garvenex.cclavero.freeauthenticator.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenex.cclavero.freeauthenticator.R;
import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import java.util.List;

public class KeyListAdapter extends RecyclerView.Adapter<KeyListAdapter.KeyViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    private List<AuthenticatorKey> keys;
    /**
     * -1 means no countdown is known yet, so the counter text is empty and the token keeps the
     * primary colour.
     */
    private int secondsRemaining = -1;
    private OnKeyActionListener listener;

    public KeyListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void bindKey(final KeyViewHolder holder, int position) {
        final AuthenticatorKey key = keys.get(position);
        holder.codeText.setText(key.getToken());
        holder.descriptionText.setText(key.getDescription());
        // E.g. 27 is shown as "27s". The colour chosen below is warning for 6–10 seconds, danger
        // for 0–5, and primary otherwise, including -1 and values above 10.
        String expirationText = secondsRemaining == -1 ? "" : String.format("%ss", String.valueOf(secondsRemaining));
        holder.expirationCounterText.setText(expirationText);

        // Modify code color depending if it is about to expire
        if(secondsRemaining <= 10 && secondsRemaining > 5)
            holder.codeText.setTextColor(context.getResources().getColor(R.color.colorWarning));
        else if(secondsRemaining <= 5 && secondsRemaining > -1)
            holder.codeText.setTextColor(context.getResources().getColor(R.color.colorDanger));
        else
            holder.codeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        // Attach the popup menu to the button
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on each click and anchored to this row's button. The key
                // reported is the one captured when the row was last bound, and rebinding the row
                // to another key replaces this listener.
                PopupMenu popupMenu = new PopupMenu(context, holder.menuButton);
                popupMenu.inflate(R.menu.menu_list_element);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch(menuItem.getItemId()) {
                            case R.id.action_edit:
                                // false marks an edit; the delete case below passes true.
                                if(listener != null)
                                    listener.onKeyAction(key, false);

                                return true;
                            case R.id.action_delete:
                                if(listener != null)
                                    listener.onKeyAction(key, true);

                                return true;
                            default:
                                // Returning false leaves unknown menu items unhandled.
                                return false;
                        }
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * Sets the listener shared by all the items to know when the user performs any action
     * @param listener
     */
    public void setListener(OnKeyActionListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored by reference and every row is rebound; later changes the caller makes to
     * the list show only after another notify call.
     */
    public void setKeys(List<AuthenticatorKey> keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    public KeyViewHolder createKeyViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        final View view = inflater.inflate(R.layout.key_item, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There are zero rows until setKeys is called, so the RecyclerView can be attached before
        // any data arrives.
        return keys != null ? keys.size() : 0;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createKeyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        bindKey(holder, position);
    }

    public AuthenticatorKey getKey(int position) {
        return keys.get(position);
    }

    /**
     * This only stores the value, and rows show it the next time they are bound, so the caller has
     * to trigger a rebind, e.g. notifyDataSetChanged, to refresh the countdown and colours.
     */
    public void setSecondsRemaining(int secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }

    /**
     * Listener to notify when an action has been trigger for a certain key
     */
    public interface OnKeyActionListener {
        /**
         * doDeletion is true for the delete menu item and false for edit.
         */
        void onKeyAction(AuthenticatorKey key, boolean doDeletion);
    }

    /**
     * Holds the four views of a key_item row, looked up once when the row is inflated and reused
     * on every bindKey call.
     */
    class KeyViewHolder extends RecyclerView.ViewHolder {
        private final TextView codeText;
        private final TextView descriptionText;
        private final TextView expirationCounterText;
        private final ImageView menuButton;

        private KeyViewHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.code);
            descriptionText = itemView.findViewById(R.id.description);
            expirationCounterText = itemView.findViewById(R.id.expiration_counter);
            menuButton = itemView.findViewById(R.id.item_menu);
        }
    }
}
