/*
 * Lists registered payments, one card per ClientRecord from item_pagos, filling ten text fields
 * and an optional image loaded with Picasso. A SessionManager built from the adapter's context
 * decides on each bind whether the delete button is shown. Taps on the loan text go to the
 * PagoDetalleFragment to get a receipt, and taps on delete go there to cancel the payment. A tap
 * on the card goes to the SelectionListener from setListener, which must be set before a row is
 * tapped.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.recaudo.PagoDetalleFragment;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.PaymentViewHolder> {

    private List<ClientRecord> items;
    private Context context;
    private SelectionListener listener;
    private PagoDetalleFragment callback;
    /**
     * Created in the constructor from the given context. It is read on every bind, so a changed
     * permission takes effect as rows are rebound.
     */
    SessionManager settings;

    public PaymentsAdapter(Context context, List<ClientRecord> items, PagoDetalleFragment callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
        this.settings = new SessionManager(this.context);
    }

    @Override
    public void onBindViewHolder(final PaymentViewHolder holder, final int position) {
        final ClientRecord payment = items.get(position);
        // Fields are mapped as follows: getPhoto to capital, getLastName to type, getDocument to
        // date, getFirstName to the installment value, getMiddleName to others, getRegion to the
        // due date, getGender to loan, getMobile to user, getName to name and getToken to the
        // penalty.
        holder.capitalText.setText(items.get(position).getPhoto());
        holder.typeText.setText(items.get(position).getLastName());
        holder.dateText.setText(items.get(position).getDocument());
        holder.installmentText.setText(items.get(position).getFirstName());
        holder.othersText.setText(items.get(position).getMiddleName());
        holder.dueDateText.setText(items.get(position).getRegion());
        holder.loanText.setText(items.get(position).getGender());
        holder.userText.setText(items.get(position).getMobile());
        holder.nameText.setText(items.get(position).getName());
        holder.penaltyText.setText(items.get(position).getToken());
        // Boolean.parseBoolean is true only for "true" in any case. "TRUE" shows the button, while
        // "1", "yes" or a null setting hide it. Setting visibility both ways keeps recycled
        // holders correct.
        holder.deleteButton.setVisibility(Boolean.parseBoolean(settings.getString("PERMITIR_ELIMINAR_PAGOS")) ? View.VISIBLE : View.GONE);
        holder.loanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loan text shows getGender, and the tap sends that same value with the
                // payment's identifier to get the receipt.
                callback.obtenerComprobante(payment.getIdentifier(), payment.getGender());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the identifier goes to the fragment, and this adapter does not remove the
                // row itself.
                callback.cancelarPago(payment.getIdentifier());
            }
        });

        // Skips null or empty image paths, since Picasso's load rejects an empty path. When a path
        // is present, the placeholder shows while loading and again if loading fails.
        if (!TextUtils.isEmpty(payment.getJoinDate())) {
            try {
                RequestCreator img = Picasso.get().load(payment.getJoinDate());
                img.placeholder(R.drawable.placeholder);
                img.error(R.drawable.placeholder);
                img.into(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set the click listener for whole row
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener from setListener without a check, so it must be set before
                // the user taps a card.
                PaymentsAdapter.this.listener.onSelected(payment);
            }
        };

        holder.cardLayout.setOnClickListener(listener);
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pagos, parent, false);
        // Each holder is built from item_pagos inflated into the parent without being attached,
        // which RecyclerView requires for its own layout.
        return new PaymentViewHolder(view);
    }


    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView capitalText;
        TextView typeText;
        TextView dateText;

        TextView penaltyText;
        TextView installmentText;
        TextView dueDateText;
        TextView loanText;
        TextView nameText;
        TextView userText;
        TextView othersText;
        TextView deleteButton;
        ImageView imageView;
        private LinearLayout cardLayout;
        RecyclerView subList;

        PaymentViewHolder(View view) {
            super(view);
            capitalText  = view.findViewById(R.id.capital);
            typeText = view.findViewById(R.id.tipo);
            dateText = view.findViewById(R.id.fecha);
            penaltyText = view.findViewById(R.id.multa);
            installmentText = view.findViewById(R.id.valor_cuota);

            TextView renewText = view.findViewById(R.id.renovar);
            othersText = view.findViewById(R.id.otros);
            dueDateText = view.findViewById(R.id.fechaVencimiento);
            loanText = view.findViewById(R.id.prestamo);
            nameText = view.findViewById(R.id.textNombre);
            userText = view.findViewById(R.id.textUsuario);
            deleteButton = view.findViewById(R.id.btnEliminar);

            //  This is your inside recycler view
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // The inner list is vertical and has a fixed size, and its nested scrolling is off so
            // that it scrolls only with the outer list.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(layoutManager);
            subList.setNestedScrollingEnabled(false);
        }
    }
}
