/*
 * Shows each ClientRecord of the held list as an item_prestamo_vencido card, copying ten string
 * fields into ten text views as they are, with no formatting. The holder finds the views once;
 * each bind fills them and sets the card's click handler, which passes the shown record to the
 * listener given through setSelectionListener.
 */
package com.velvavio.movil.utilidad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.recaudo.VencidosDetalleFragment;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Overdue loan cards of recaudo/VencidosDetalleFragment: client (folio), loan label (gender),
 * installments paid (name), overdue count (url), next installment (first name), balance (home
 * phone), fine (token), arrears (origin), terms (email) and state (extra). A tap on the card goes
 * to the selection listener, if set.
 */
public class LoanListAdapter extends RecyclerView.Adapter<LoanListAdapter.LoanViewHolder> {

    private final Activity activity;
    private final List<ClientRecord> items;
    private final VencidosDetalleFragment callback;
    /**
     * Optional and replaceable at any time; the click handler reads it when tapped, so a listener
     * set after binding still receives taps.
     */
    private SelectionListener listener;

    public LoanListAdapter(Activity activity, List<ClientRecord> items, VencidosDetalleFragment callback) {
        // The list is kept by reference; after changing it the caller must call a notify method.
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public LoanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the parent's context with attachToRoot false, as RecyclerView attaches
        // rows itself.
        return new LoanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prestamo_vencido, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoanViewHolder holder, int position) {
        // Captured per bind, so the click reports the record this row shows now, even after
        // recycling.
        final ClientRecord loan = items.get(position);
        // Values go in as stored; a null field leaves its text view empty.
        holder.clientText.setText(loan.getFolio());
        holder.loanText.setText(loan.getGender());
        holder.paidText.setText(loan.getName());
        holder.overdueText.setText(loan.getUrl());
        holder.nextInstallmentText.setText(loan.getFirstName());
        holder.balanceText.setText(loan.getHomePhone());
        holder.fineText.setText(loan.getToken());
        holder.arrearsText.setText(loan.getOrigin());
        holder.termsText.setText(loan.getEmail());
        holder.stateText.setText(loan.getExtra());
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on a card do nothing.
                if (listener != null) {
                    listener.onSelected(loan);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    /**
     * View ids come from item_prestamo_vencido; a missing id leaves that field null, and its first
     * setText throws.
     */
    static class LoanViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout cardLayout;
        final TextView clientText;
        final TextView loanText;
        final TextView paidText;
        final TextView overdueText;
        final TextView nextInstallmentText;
        final TextView balanceText;
        final TextView fineText;
        final TextView arrearsText;
        final TextView termsText;
        final TextView stateText;

        LoanViewHolder(View view) {
            super(view);
            // The whole card layout is the tap target, not a single field.
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            clientText = view.findViewById(R.id.nombre_cliente);
            loanText = view.findViewById(R.id.idprestamo);
            paidText = view.findViewById(R.id.numero_cuotas);
            overdueText = view.findViewById(R.id.vencidas);
            nextInstallmentText = view.findViewById(R.id.valor_cuota);
            balanceText = view.findViewById(R.id.saldo);
            fineText = view.findViewById(R.id.valor_multa);
            arrearsText = view.findViewById(R.id.valor_mora);
            termsText = view.findViewById(R.id.plan);
            stateText = view.findViewById(R.id.estado);
        }
    }
}
