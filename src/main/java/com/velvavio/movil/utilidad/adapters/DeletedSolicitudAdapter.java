/*
 * Binds each ClientRecord of a held list to a row of item_solicitud_eliminada: a title from gender
 * and folio, a detail line from document, description and name, and an amounts line labelled with
 * the valor and saldo strings. The row's button calls the fragment's deleteLoanRequest with the
 * record's identifier and false.
 */
package com.velvavio.movil.utilidad.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.AdDetailFragment;

import java.util.ArrayList;

/**
 * The deleted loan requests of a client, shown in the detail screen's dialog. Each row has a
 * button that recovers the request (AdDetailFragment.deleteLoanRequest calls recuperar_credito).
 */
public class DeletedSolicitudAdapter extends RecyclerView.Adapter<DeletedSolicitudAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Held by reference, not copied: changes to the caller's list show after a notify call.
     */
    private final ArrayList<ClientRecord> items;
    private final AdDetailFragment fragment;

    public DeletedSolicitudAdapter(Activity activity, ArrayList<ClientRecord> items, AdDetailFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Looks up the four views once per row view, so binding only sets text and the listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;
        final TextView amounts;
        final Button recover;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textTitulo);
            detail = view.findViewById(R.id.textDetalle);
            amounts = view.findViewById(R.id.textValores);
            recover = view.findViewById(R.id.btnRecuperar);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_solicitud_eliminada, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ClientRecord record = items.get(position);
        holder.title.setText(record.getGender() + "  " + record.getFolio());
        // A null field prints as the text "null", as string concatenation turns it into that.
        holder.detail.setText(record.getDocument() + "  " + record.getDescription() + "  " + record.getName());
        holder.amounts.setText(activity.getString(R.string.valor) + ": " + record.getSurname() + "  "
                + activity.getString(R.string.saldo) + ": " + record.getLastName());
        // The listener is replaced on each bind, so a recycled row always acts on the record it
        // shows now.
        holder.recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.deleteLoanRequest(record.getIdentifier(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
