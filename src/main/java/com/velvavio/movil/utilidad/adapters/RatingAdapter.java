/*
 * Binds visit records to RecyclerView rows. The toVisit flag, fixed at construction, decides which
 * record field fills the amount column. Every bind attaches three click handlers: the row tap goes
 * to the optional SelectionListener, and the two buttons call back into the VisitFragment with the
 * record's identifier or coordinates.
 */
package com.velvavio.movil.utilidad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.recaudo.VisitFragment;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Visit rows of recaudo/VisitFragment: client name (folio), the amount and the distance
 * (apartment). Clients still to visit (toVisit) show the next installment (first name), visited
 * ones the amount paid (origin). A tap on the row goes to the selection listener, if set; the row's
 * buttons record a "no paga" note for the client and open the client's location.
 */
public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.RatingViewHolder> {

    private final Activity activity;
    private final List<ClientRecord> items;
    private final VisitFragment callback;
    /**
     * Chosen once per adapter: true reads getFirstName as the amount, false reads getOrigin.
     */
    private final boolean toVisit;
    /**
     * Null until setSelectionListener is called. While it is null, row taps do nothing.
     */
    private SelectionListener listener;

    public RatingAdapter(Activity activity, List<ClientRecord> items, VisitFragment callback, boolean toVisit) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        this.toVisit = toVisit;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RatingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RatingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visita, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RatingViewHolder holder, int position) {
        // Declared final so the three click handlers below can capture the record of this
        // position.
        final ClientRecord item = items.get(position);
        holder.nameText.setText(item.getFolio());
        String amount = toVisit ? item.getFirstName() : item.getOrigin();
        // The amount is parsed as a double and formatted as money, so "15000" is shown through
        // formatMoney(15000.0). Any failure, such as a non-numeric text or a null field, falls
        // back to the raw text passed through trimToEmpty.
        try {
            holder.amountText.setText(Utilities.formatMoney(Double.parseDouble(amount)));
        } catch (Exception e) {
            holder.amountText.setText(Utilities.trimToEmpty(amount));
        }
        holder.distanceText.setText(Utilities.trimToEmpty(item.getApartment()));
        // Handlers are set again on every bind because holders are recycled for other positions.
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelected(item);
                }
            }
        });
        holder.noPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the record's identifier is handed to the fragment, which then shows the
                // note dialog for that client.
                callback.showNoteDialog(item.getIdentifier());
            }
        });
        holder.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates are passed as stored on the record, with no check here.
                callback.openLocation(item.getLatitude(), item.getLongitude());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView never asks to bind a position.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up each view of item_visita once per inflated row, so binding only sets texts and
     * handlers.
     */
    static class RatingViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout cardLayout;
        final TextView nameText;
        final TextView amountText;
        final TextView distanceText;
        final Button noPaymentButton;
        final Button locationButton;

        RatingViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            nameText = view.findViewById(R.id.nombre_cliente);
            amountText = view.findViewById(R.id.valor_cuota);
            distanceText = view.findViewById(R.id.distancia);
            noPaymentButton = view.findViewById(R.id.no_paga);
            locationButton = view.findViewById(R.id.ubicacion);
        }
    }
}
