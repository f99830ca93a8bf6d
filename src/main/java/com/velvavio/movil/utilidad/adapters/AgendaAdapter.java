/*
 * Binds a list of ClientRecord rows to item_agenda cards in a RecyclerView, filling each card's
 * text views from the record's getters and wiring two taps. The delete button hands the record's
 * identifier to the AgendaFragment's showDeleteDialog, and a tap on the card body passes the whole
 * record to the SelectionListener given through setListener. Each holder also prepares an inner
 * vertical RecyclerView with a fixed size and nested scrolling turned off, so it moves with the
 * outer list.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.recaudo.AgendaFragment;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder> {

    /**
     * Backing rows; a null list yields zero items in getItemCount rather than a crash.
     */
    private List<ClientRecord> items;
    private Context context;
    AgendaFragment presenter;

    class AgendaViewHolder extends RecyclerView.ViewHolder {
        TextView deleteButton, typeText, clientNameText,addressText,dateText, descriptionText;
        RecyclerView subList;
        private LinearLayout cardLayout;
        AgendaViewHolder(View v) {
            super(v);
            deleteButton = v.findViewById(R.id.btnEliminar);
            typeText = v.findViewById(R.id.tipo);
            clientNameText = v.findViewById(R.id.nombre_cliente);
            addressText = v.findViewById(R.id.direccion);
            TextView mapsText = v.findViewById(R.id.btnMaps);
            dateText = v.findViewById(R.id.fecha);
            TextView noPaymentsText = v.findViewById(R.id.nopaga);
            descriptionText = v.findViewById(R.id.descripcion);
            cardLayout = v.findViewById(R.id.linear_layout_card_view);
            subList = v.findViewById(R.id.sublist);
            // Reads the adapter's context field, which the constructor has set before any holder
            // is created. Each inner list gets its own LayoutManager because one cannot be shared
            // between RecyclerViews.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(llm);
            subList.setNestedScrollingEnabled(false);
        }
    }

    public AgendaAdapter(Context context, List<ClientRecord> items, AgendaFragment presenter, boolean h) {
        this.items = items;
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public void onBindViewHolder(AgendaViewHolder viewHolder, int position) {

        final ClientRecord item = items.get(position);
        // getFirstName must hold a numeric string, such as "1500", which Double.parseDouble turns
        // into 1500.0 for formatMoney. A non-numeric value throws NumberFormatException here and
        // stops the bind.
        viewHolder.typeText.setText(Utilities.formatMoney(Double.parseDouble(items.get(position).getFirstName())));
        viewHolder.clientNameText.setText(items.get(position).getFolio());

        viewHolder.addressText.setText(items.get(position).getPhone());
        viewHolder.dateText.setText(items.get(position).getDocument());
        viewHolder.descriptionText.setText(items.get(position).getReference());
        // The listeners are replaced on every bind, so a recycled holder always acts on the record
        // captured as item for its current position.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showDeleteDialog(item.getIdentifier());
            }
        });

        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called before the first card tap, because listener is
                // used here without a check.
                listener.onSelected(item);
            }
        };
        viewHolder.cardLayout.setOnClickListener(clicker);
    }

    @Override
    public AgendaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_agenda, viewGroup, false);
        return new AgendaViewHolder(v);
    }

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }
}
