/*
 * Lists ClientRecord entries as note cards from item_nota_cliente, with a description, a client
 * name, a date and a colored type tag on each row. Binding copies four getter values into text
 * views and paints the tag from a color string held in the record. A tap anywhere on the card
 * passes that row's record to the SelectionListener given through setListener. That listener must
 * be set before the user can tap a row.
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
import com.velvavio.movil.notacliente.NotaClienteFragment;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

public class ClientNotesAdapter extends RecyclerView.Adapter<ClientNotesAdapter.ClientNoteViewHolder> {

    /**
     * The list is held by reference, and a null list counts as zero rows in getItemCount.
     */
    private List<ClientRecord> items;
    private Context context;
    private SelectionListener listener;

    public ClientNotesAdapter(Context context, List<ClientRecord> items, NotaClienteFragment callback) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ClientNoteViewHolder holder, final int position) {
        final ClientRecord model = items.get(position);
        // Views are filled as follows: getMiddleName goes to the description, getFolio to the
        // client name, getDocument to the date and getYear to the type tag. Each value is shown
        // exactly as the record returns it.
        holder.descriptionText.setText(items.get(position).getMiddleName());
        holder.clientNameText.setText(items.get(position).getFolio());
        holder.dateText.setText(items.get(position).getDocument());
        holder.typeText.setText(items.get(position).getYear());
        // getWebsite must return a string that Color.parseColor accepts, such as "#FF0000". Any
        // other value makes parseColor throw, and that aborts the bind.
        holder.typeText.setBackgroundColor(Color.parseColor(items.get(position).getWebsite()));

        // Set the click listener for whole row
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer class name is needed here because the local variable named listener
                // hides the field.
                ClientNotesAdapter.this.listener.onSelected(model);
            }
        };

        // The handler is set on the card layout, so a tap anywhere on the row counts as a
        // selection.
        holder.cardLayout.setOnClickListener(listener);
    }

    @NonNull
    @Override
    public ClientNoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nota_cliente, parent, false);
        return new ClientNoteViewHolder(view);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    class ClientNoteViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionText;
        TextView typeText;
        TextView dateText;
        TextView clientNameText;
        private LinearLayout cardLayout;

        RecyclerView subList;

        ClientNoteViewHolder(View view) {
            super(view);
            descriptionText  = view.findViewById(R.id.descripcion);
            typeText = view.findViewById(R.id.tipo);
            clientNameText = view.findViewById(R.id.nombre_cliente);
            dateText = view.findViewById(R.id.fecha);

            //  This is your inside recycler view
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            // The inner list uses a vertical LinearLayoutManager built from the adapter's context.
            // Fixed size lets it skip relayout when its content changes, and with nested scrolling
            // off it scrolls only as part of the outer list.
            subList.setHasFixedSize(true);
            subList.setLayoutManager(layoutManager);
            subList.setNestedScrollingEnabled(false);
        }
    }
}
