/*
 * Shows ClientRecord rows in the RegistrarProductoFragment list, each with a name, a value in the
 * price field and a delete button. Delete taps go back to the fragment as a position for
 * confirmation. Card taps go to a SelectionListener that must be set through setListener before
 * the first tap. Rows are inflated from item_productos_registro, and each holder configures a
 * nested vertical list.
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
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.producto.RegistrarProductoFragment;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

public class RegistroAdapter extends RecyclerView.Adapter<RegistroAdapter.RegistroViewHolder> {

    private List<ClientRecord> items;
    private Context context;
    private SelectionListener listener;
    /**
     * Must be non-null before binding, because each bind reads getPermitirEliminar() from it.
     */
    RegistrarProductoFragment callback;

    public RegistroAdapter(Context context, List<ClientRecord> itemsE, RegistrarProductoFragment fragment) {
        this.items = itemsE;
        this.context = context;
        this.callback = fragment;
    }

    @Override
    public RegistroViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_productos_registro, viewGroup, false);
        return new RegistroViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RegistroViewHolder registroViewHolder, final int position) {
        // Kept final so the card handler reports the record bound at this moment.
        final ClientRecord record = items.get(position);
        registroViewHolder.price.setText(items.get(position).getFirstName());
        registroViewHolder.name.setText(items.get(position).getName());

        View.OnClickListener cardLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(record);
            }
        };


        // Visibility follows getPermitirEliminar() and is reset on every bind, because holders are
        // reused across rows.
        registroViewHolder.btnDelete.setVisibility(callback.getPermitirEliminar() ? View.VISIBLE : View.GONE);
        registroViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment receives the position captured at bind time and runs its
                // confirmation step for that row.
                callback.mostrarConfirmarEliminar(position);

            }
        });
        registroViewHolder.cardLayout.setOnClickListener(cardLister);


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != items ? items.size() : 0);
    }

    // ViewHolder para xml
    class RegistroViewHolder extends RecyclerView.ViewHolder {
        TextView name, price;
        TextView btnDelete;
        RecyclerView subList;
        private LinearLayout cardLayout;

        RegistroViewHolder(View view) {
            super(view);

            btnDelete = view.findViewById(R.id.borrar);
            price = view.findViewById(R.id.precio);
            name = view.findViewById(R.id.nombre_lista);
            // btnDelete is assigned twice, and this btnEliminar lookup comes last. It is therefore
            // the view that gets shown, hidden and given the click handler.
            btnDelete = view.findViewById(R.id.btnEliminar);
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // Reads the adapter's context through the inner class. The vertical nested list has
            // nested scrolling off, so it moves with the outer list.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(llm);

            subList.setNestedScrollingEnabled(false);

        }
    }

    public void setListener(SelectionListener l) {
        this.listener = l;
    }
}
