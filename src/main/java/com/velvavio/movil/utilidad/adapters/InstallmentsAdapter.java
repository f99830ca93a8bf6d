/*
 * Lists the installments of a loan, one card per ClientRecord from item_cuotas. Eight record
 * values are copied into text views, and an optional payments line and a renew button are shown
 * per row. The renew button opens a RegistrarPagoFragment with three string arguments through the
 * LoanDetailFragment's replaceFragment. The show-payments button calls openPayments with the row's
 * identifier. Each tap handler checks its target for null first, so without a callback or listener
 * a tap does nothing.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.recaudo.LoanDetailFragment;
import com.velvavio.movil.pago2.RegistrarPagoFragment;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

public class InstallmentsAdapter extends RecyclerView.Adapter<InstallmentsAdapter.InstallmentViewHolder> {

    private List<ClientRecord> installments;
    private Context context;
    /**
     * May be null; the renew and show-payments handlers both check it before use.
     */
    private LoanDetailFragment callback;
    private SelectionListener listener;

    public InstallmentsAdapter(Context context, List<ClientRecord> items, LoanDetailFragment c) {
        this.installments = items;
        this.context = context;
        this.callback = c;
    }

    @Override
    public void onBindViewHolder(final InstallmentViewHolder holder, final int position) {
        // Held as final so that all three handlers below act on this row's record.
        final ClientRecord installment = installments.get(position);
        // Fields are mapped as follows: getGender to the installment id, getLastName to type,
        // getDocument to date, getFirstName to the installment value, getState to overdue days,
        // getPhoto to capital, getMiddleName to others and getToken to the overdue amount.
        holder.installmentIdText.setText(installments.get(position).getGender());
        holder.typeText.setText(installments.get(position).getLastName());
        holder.dateText.setText(installments.get(position).getDocument());
        holder.installmentText.setText(installments.get(position).getFirstName());
        holder.overdueDaysText.setText(installments.get(position).getState());
        holder.capitalText.setText(installments.get(position).getPhoto());
        holder.othersText.setText(installments.get(position).getMiddleName());
        holder.overdueAmountText.setText(installments.get(position).getToken());
        // When getTerms is false the button is GONE, so it takes no space in the card. It is set
        // on every bind, so a recycled holder never keeps a previous row's state.
        holder.renewButton.setVisibility(installments.get(position).getTerms() ? View.VISIBLE : View.GONE);

        // Both branches set the visibility, because a holder that showed payments for one row may
        // be reused for a row with no origin value.
        if (Utilities.isNullOrBlank(installments.get(position).getOrigin())) {
            holder.paymentsText.setVisibility(View.GONE);
        } else {
            holder.paymentsText.setVisibility(View.VISIBLE);
            holder.paymentsText.setText(installments.get(position).getOrigin());
        }

        holder.renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    Fragment fragment = new RegistrarPagoFragment();
                    Bundle bundle = new Bundle();
                    // RegistrarPagoFragment reads its arguments under these three keys, so the
                    // names must match there. The identifier is passed as a string, and the street
                    // and folio values pass through Utilities.trimToEmpty.
                    bundle.putString("pgoCtaCtaId", String.valueOf(installment.getIdentifier()));
                    bundle.putString("prsnaTlfnoCllar", Utilities.trimToEmpty(installment.getStreet()));
                    bundle.putString("prsnaNmbre", Utilities.trimToEmpty(installment.getFolio()));
                    fragment.setArguments(bundle);
                    // The new fragment is handed to the callback along with the tag
                    // "FragmentRegistroPago", and the callback carries out the replacement.
                    callback.replaceFragment(fragment, "FragmentRegistroPago");
                }
            }
        });

        holder.showPaymentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // Passes only the identifier, as a string, and the callback opens the payments
                    // for it.
                    callback.openPayments(String.valueOf(installment.getIdentifier()));
                }
            }
        });

        // Set the click listener for whole row
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked for null before calling, so with no listener a row tap has no effect.
                if (InstallmentsAdapter.this.listener != null) {
                    InstallmentsAdapter.this.listener.onSelected(installment);
                }
            }
        };

        holder.cardLayout.setOnClickListener(listener);
    }

    @NonNull
    @Override
    public InstallmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cuotas, parent, false);
        return new InstallmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (null != installments ? installments.size() : 0);
    }

    class InstallmentViewHolder extends RecyclerView.ViewHolder {

        TextView capitalText;
        TextView typeText;
        TextView dateText;

        TextView installmentText;
        TextView overdueDaysText;
        TextView installmentIdText;
        TextView othersText;

        TextView paymentsText;
        TextView overdueAmountText;

        TextView renewButton;
        TextView showPaymentsButton;
        private LinearLayout cardLayout;

        RecyclerView subList;

        InstallmentViewHolder(View view) {
            super(view);
            capitalText  = view.findViewById(R.id.capital);
            typeText = view.findViewById(R.id.tipo);
            dateText = view.findViewById(R.id.fecha);
            installmentText = view.findViewById(R.id.valor_cuota);
            renewButton = view.findViewById(R.id.renovar);
            showPaymentsButton = view.findViewById(R.id.mostrar_pagos);

            TextView updateButton = view.findViewById(R.id.actualizar);
            TextView dueDatetext = view.findViewById(R.id.fechaVencimiento);
            overdueDaysText = view.findViewById(R.id.dias_atraso);
            installmentIdText = view.findViewById(R.id.idcuota);
            othersText = view.findViewById(R.id.otros);
            paymentsText = view.findViewById(R.id.abonos);
            overdueAmountText = view.findViewById(R.id.valor_atraso);

            //  This is your inside recycler view
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // The inner list is vertical and has a fixed size, and its nested scrolling is off so
            // it does not fight the outer list for scroll gestures.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(layoutManager);
            subList.setNestedScrollingEnabled(false);
        }
    }
}
