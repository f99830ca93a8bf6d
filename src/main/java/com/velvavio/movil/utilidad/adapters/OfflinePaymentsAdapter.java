/*
 * Shows payments stored offline, one card per ClientRecord from item_pagos_offiline, with the
 * amount, client name and date. Each card has a send button, colored from the SessionManager's
 * primary color, that asks PagosOfflineFragment to submit the payment. A delete button asks the
 * same fragment to confirm removal, and a card tap goes to the SelectionListener from setListener.
 * The fragment and settings are used on every bind, so they must be non-null, and the listener
 * must be set before a card is tapped.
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
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.recaudo.PagosOfflineFragment;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

public class OfflinePaymentsAdapter extends RecyclerView.Adapter<OfflinePaymentsAdapter.OfflinePaymentViewHolder> {

    /**
     * The caller's list is kept by reference; a null list gives zero rows.
     */
    private List<ClientRecord> items;
    private Context context;
    private SelectionListener listener;
    PagosOfflineFragment callback;
    /**
     * Supplies the primary color for the send button's background on each bind.
     */
    private SessionManager settings;

    public OfflinePaymentsAdapter(Context context, List<ClientRecord> items, PagosOfflineFragment callback, SessionManager settings) {
        this.items = items;
        this.context = context;
        this.callback = callback;
        this.settings = settings;
    }

    @Override
    public void onBindViewHolder(final OfflinePaymentViewHolder holder, int position) {
        final ClientRecord payment = items.get(position);
        // The amount is stored as text in getOrigin and parsed to a double before formatting. For
        // example, "1500.5" becomes 1500.5 and is then passed to Utilities.formatMoney. A
        // non-numeric value throws NumberFormatException and a null throws NullPointerException,
        // and either one aborts the bind.
        holder.amountText.setText(Utilities.formatMoney(Double.valueOf(Double.parseDouble(items.get(position).getOrigin()))));
        holder.clientNameText.setText(items.get(position).getFolio());
        holder.dateText.setText(payment.getDocument());
        // A new selector drawable is built on each bind from the session's primary color plus
        // white and black. If the session color cannot be parsed, Color.parseColor throws.
        holder.mapsButton.setBackground(Utilities.createSelectorDrawable(Color.parseColor(settings.getPrimaryColor()), Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), context.getResources()));
        holder.mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is parsed again from getOrigin at tap time, so the value sent matches
                // the one displayed. The xpos value and identifier are passed along, with true as
                // the last argument.
                callback.enviarPago(Double.parseDouble(payment.getOrigin()), payment.getXpos(), payment.getIdentifier(), true);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks for confirmation, showing the desea_eliminar message and the
                // payment's identifier. The adapter does not remove the row itself.
                callback.mostrarConfirmacion(context.getString(R.string.desea_eliminar), payment.getIdentifier());
            }
        });

        // Set the click listener for whole row
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener from setListener directly, so it must be set before any card
                // is tapped.
                OfflinePaymentsAdapter.this.listener.onSelected(payment);
            }
        };

        // The handler covers the whole card layout, so taps outside the two buttons count as
        // selecting the row.
        holder.cardLayout.setOnClickListener(listener);
    }

    @NonNull
    @Override
    public OfflinePaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pagos_offiline, parent, false);
        return new OfflinePaymentViewHolder(view);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    class OfflinePaymentViewHolder extends RecyclerView.ViewHolder {

        TextView amountText;
        TextView clientNameText;
        TextView mapsButton;
        TextView deleteButton;
        TextView dateText;
        private LinearLayout cardLayout;

        RecyclerView subList;

        OfflinePaymentViewHolder(View view) {
            super(view);
            TextView descriptionText  = view.findViewById(R.id.descripcion);
            amountText = view.findViewById(R.id.valor_abono);
            TextView balanceText = view.findViewById(R.id.saldo);
            clientNameText = view.findViewById(R.id.nombre_cliente);
            dateText = view.findViewById(R.id.fecha);
            mapsButton = view.findViewById(R.id.btnMaps);
            TextView mapsMetersText = view.findViewById(R.id.mts);
            deleteButton = view.findViewById(R.id.eliminar);

            //  This is your inside recycler view
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // The inner list is vertical and has a fixed size, and its nested scrolling is
            // disabled so the outer list handles scrolling.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(layoutManager);
            subList.setNestedScrollingEnabled(false);
        }
    }
}
