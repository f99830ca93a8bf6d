/*
 * Shows ClientRecord entries as reference cards in a RecyclerView owned by ReferenciasFragment,
 * with three text fields, a circular remote photo and edit and delete buttons. The fragment
 * decides whether the buttons appear, supplies the session colours, and handles photo, edit and
 * delete taps. Edit and delete reach the fragment as adapter positions, so the fragment must index
 * the same list this adapter was given. Card taps go to a SelectionListener, which must be set
 * through setListener before the first tap.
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
import com.velvavio.movil.ficha.ReferenciasFragment;
import com.velvavio.movil.utilidad.CircleTransformation;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ReferenciaAdapter extends RecyclerView.Adapter<ReferenciaAdapter.ReferenciaViewHolder> {

    private List<ClientRecord> items;
    private Context context;
    private SelectionListener listener;
    /**
     * Must be non-null for every bind, since binding reads its permission flag and session
     * colours.
     */
    ReferenciasFragment callback;

    public ReferenciaAdapter(Context context, List<ClientRecord> itemsE, ReferenciasFragment fragment) {
        this.items = itemsE;
        this.context = context;
        this.callback = fragment;
    }

    @Override
    public ReferenciaViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_referencias, viewGroup, false);
        return new ReferenciaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ReferenciaViewHolder referenciaViewHolder, final int position) {
        // Kept final for the card click handler, which reports the record bound at this moment.
        final ClientRecord record = items.get(position);



        referenciaViewHolder.phone.setText(items.get(position).getStreet());
        referenciaViewHolder.clientName.setText(items.get(position).getFolio());
        referenciaViewHolder.address.setText(items.get(position).getPhone());


        try {
            // The image comes from the fixed file endpoint with getJoinDate() appended as the
            // archivo parameter, cropped to a circle. profileimg shows while loading and
            // placeholder shows on error. An exception while building the request is only logged.
            RequestCreator picasso = Picasso.get().load("https://files.example/crm.api/recurso?archivo=" + items.get(position).getJoinDate());
            picasso.transform(new CircleTransformation());
            picasso.placeholder(R.drawable.profileimg);
            picasso.error(R.drawable.placeholder);
            picasso.into(referenciaViewHolder.photo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        referenciaViewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPhotoDialog receives the same joinDate value used to build the thumbnail
                // URL.
                callback.showPhotoDialog(items.get(position).getJoinDate());
            }
        });

        View.OnClickListener cardLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(record);
            }
        };


        // Both buttons follow getPermitirEliminar() and are set on each bind, so recycled rows
        // never keep an old row's visibility.
        referenciaViewHolder.deleteButton.setVisibility(callback.getPermitirEliminar() ? View.VISIBLE : View.GONE);

        // Color.parseColor throws for a malformed session colour string, so both colours must be
        // valid for binding to succeed.
        referenciaViewHolder.deleteButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(callback.session.getPrimaryColor()),
                Color.parseColor(callback.session.getSecondaryColor())
        ));
        referenciaViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete hands the fragment the position captured when this holder was bound. The
                // fragment resolves it against its own list, which must be the list shown here.
                callback.showDeleteDialog(position);
            }
        });
        referenciaViewHolder.editButton.setVisibility(callback.getPermitirEliminar() ? View.VISIBLE : View.GONE);
        referenciaViewHolder.editButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(callback.session.getPrimaryColor()),
                Color.parseColor(callback.session.getSecondaryColor())
        ));
        referenciaViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit also passes the bound position, which the fragment uses to fill its form
                // from that row.
                callback.loadReferenciaIntoForm(position);
            }
        });
        referenciaViewHolder.cardLayout.setOnClickListener(cardLister);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are requested.
        return (null != items ? items.size() : 0);
    }

    // ViewHolder para xml
    class ReferenciaViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView clientName;
        TextView address;
        TextView phone;
        TextView editButton, deleteButton;
        RecyclerView subList;
        private LinearLayout cardLayout;

        ReferenciaViewHolder(View view) {
            super(view);

            editButton = view.findViewById(R.id.editar);
            deleteButton = view.findViewById(R.id.borrar);
            address = view.findViewById(R.id.direccion);
            phone = view.findViewById(R.id.celular);
            clientName = view.findViewById(R.id.nombre_cliente);
            photo = view.findViewById(R.id.image_view);
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            subList = view.findViewById(R.id.sublist);
            // Uses the adapter's context, set in the constructor. The nested list is vertical with
            // a fixed-size hint, and its nested scrolling is disabled so it scrolls only with the
            // outer list.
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
