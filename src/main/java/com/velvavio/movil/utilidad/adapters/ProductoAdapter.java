/*
 * Shows a list of ClientRecord entries as product cards in a RecyclerView, each with three text
 * fields, a circular remote photo and edit and delete buttons. The owning ProductosFragment
 * decides whether the buttons appear and supplies the session colours. It also handles photo and
 * edit taps, while whole-card taps go to a separate SelectionListener. Each holder also sets up a
 * vertical nested list. setListener must be called before any card is tapped, because the card
 * handler calls the listener without checking it.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.producto.ProductosFragment;
import com.velvavio.movil.utilidad.CircleTransformation;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ProductoAdapter extends RecyclerView.Adapter<ProductoAdapter.ProductoViewHolder> {

    private List<ClientRecord> items;
    private Context context;
    private SelectionListener listener;
    /**
     * Must be non-null before the first bind, since every bind reads its permission flag, its
     * session colours and its photo and edit actions.
     */
    ProductosFragment callback;

    public ProductoAdapter(Context context, List<ClientRecord> itemsE, ProductosFragment fragment) {
        this.items = itemsE;
        this.context = context;
        this.callback = fragment;
    }

    @Override
    public ProductoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_productos, viewGroup, false);

        return new ProductoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProductoViewHolder productoListViewHolder, final int position) {
        // Kept final so the card and edit click handlers refer to the record bound at this moment
        // rather than re-reading the list later.
        final ClientRecord record = items.get(position);

        productoListViewHolder.reference.setText(items.get(position).getBankAccount());
        productoListViewHolder.code.setText(items.get(position).getComment());
        productoListViewHolder.features.setText(items.get(position).getDescription());


        try {
            // Picasso loads in the background. The URL is a fixed file endpoint with getJoinDate()
            // appended as the archivo parameter. profileimg shows while the image loads,
            // placeholder replaces it on failure, and the circle transform crops the result. An
            // exception while building the request is only logged, and the view keeps whatever
            // image it last held.
            RequestCreator picasso = Picasso.get().load("https://files.example/crm.api/recurso?archivo=" + items.get(position).getJoinDate());
            picasso.transform(new CircleTransformation());
            picasso.placeholder(R.drawable.profileimg);
            picasso.error(R.drawable.placeholder);
            picasso.into(productoListViewHolder.photo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        productoListViewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same getJoinDate() value that built the image URL, so the fragment
                // opens the file behind the thumbnail.
                callback.mostrarComprobante(items.get(position).getJoinDate());
            }
        });

        View.OnClickListener cardLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(record);
            }
        };


        // Visibility is set both ways on every bind, because a recycled holder would otherwise
        // keep the state of the row it showed before.
        productoListViewHolder.deleteButton.setVisibility(callback.puedeEliminar() ? View.VISIBLE : View.GONE);

        // Color.parseColor throws IllegalArgumentException for a malformed colour string, so both
        // session colours must be valid for any row to bind.
        productoListViewHolder.deleteButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(callback.session.getPrimaryColor()),
                Color.parseColor(callback.session.getSecondaryColor())
        ));
        productoListViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Edit reuses the puedeEliminar() flag, so the edit and delete buttons always appear or
        // disappear together.
        productoListViewHolder.editButton.setVisibility(callback.puedeEliminar() ? View.VISIBLE : View.GONE);
        productoListViewHolder.editButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(callback.session.getPrimaryColor()),
                Color.parseColor(callback.session.getSecondaryColor())
        ));
        productoListViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit request is keyed by the record identifier, not by the adapter position.
                callback.editarProducto(record.getIdentifier());
            }
        });
        productoListViewHolder.cardLayout.setOnClickListener(cardLister);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (null != items ? items.size() : 0);
    }

    // ViewHolder para xml
    class ProductoViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView code, features;
        TextView reference;
        TextView editButton, deleteButton;
        RecyclerView subList;
        private LinearLayout cardLayout;

        ProductoViewHolder(View view) {
            super(view);

            editButton = view.findViewById(R.id.editar);
            deleteButton = view.findViewById(R.id.borrar);
            reference = view.findViewById(R.id.referencia);
            code = view.findViewById(R.id.codigo);
            features = view.findViewById(R.id.caracteristicas);
            photo = view.findViewById(R.id.image_view);
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // The holder is an inner class and reads the adapter's context, which the constructor
            // sets before any holder can exist. The nested list gets a vertical layout and a
            // fixed-size hint. Its nested scrolling is off, so it moves with the outer list
            // instead of scrolling on its own.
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
