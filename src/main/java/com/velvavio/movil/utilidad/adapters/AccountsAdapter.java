/*
 * Shows each saved LocalAccount as a row with its user id and two buttons, and passes button taps
 * back to the AccountFragment given at construction. RecyclerView first calls onCreateViewHolder,
 * which inflates item_cuentas; the holder then styles both buttons from the fragment's session
 * colors. It then calls onBindViewHolder, which fills the label and wires the taps for one
 * position. The holder reads the fragment while it is being built, so the fragment and its session
 * must be ready before the list first lays out.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.account.LocalAccount;
import com.velvavio.movil.account2.AccountFragment;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.Utilities;

import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountViewHolder> {

    /**
     * The caller's list itself is kept, not a copy, so changes to it appear once the caller
     * notifies the adapter.
     */
    private List<LocalAccount> accounts;
    private Context context;
    AccountFragment listener;

    public AccountsAdapter(Context context, List<LocalAccount> items, AccountFragment al) {
        this.accounts = items;
        this.context = context;
        this.listener = al;
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, int position) {

        // Held as final so that both click handlers below act on this row's account; each rebind
        // replaces both handlers.
        final LocalAccount account = accounts.get(position);
        // Prefixes the user id with the localized usuario string, e.g. user id 42 gives "<usuario
        // text>: 42".
        holder.accountName.setText(context.getString(R.string.usuario) + ": " + accounts.get(position).getUserId());
        holder.enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.saveCredentials(account.getUserId(), account.getName());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeAccount(account.getUserId());
            }
        });
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cuentas, parent, false);
        return new AccountViewHolder(view);
    }

    public void setCallback(SelectionListener callback) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any data is loaded.
        return (null != accounts ? accounts.size() : 0);
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView accountName;
        TextView enterButton;
        TextView deleteButton;
        RecyclerView subList;

        AccountViewHolder(View view) {
            super(view);
            accountName  = view.findViewById(R.id.textUsuario);
            deleteButton = view.findViewById(R.id.btnEliminar);

            enterButton = view.findViewById(R.id.btnIngresar);
            enterButton = view.findViewById(R.id.btnIngresar);
            // Color.parseColor throws IllegalArgumentException for a session color string it
            // cannot read, and that would fail holder creation; each holder builds its own
            // drawables from the primary and secondary colors.
            enterButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(listener.session.getPrimaryColor()), Color.parseColor(listener.session.getSecondaryColor())));
            deleteButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(listener.session.getPrimaryColor()), Color.parseColor(listener.session.getSecondaryColor())));

            //  This is your inside recycler view
            LinearLayout ll = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // The inner list gets its own vertical layout manager; with nested scrolling off it
            // does not take scroll gestures from the outer list.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(layoutManager);
            subList.setNestedScrollingEnabled(false);
        }
    }
}
