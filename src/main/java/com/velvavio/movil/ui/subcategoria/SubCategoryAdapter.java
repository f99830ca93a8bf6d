/*
 * Binds a list of UserProfile entries into RecyclerView rows. It maps several profile strings onto
 * text views and reads getUrl as a numeric overdue count that drives a badge and the row's
 * background color. The list starts empty, grows through addItem and shrinks through removeItem.
 * Clicks go to the ClientListFragment callback when one is given; otherwise the row click falls
 * back to the ItemClickListener set through setListener. SessionManager supplies the accent color
 * and the flag for showing the hide-client control.
 */
package com.velvavio.movil.ui.subcategoria;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.velvavio.movil.R;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ItemClickListener;
import com.velvavio.movil.utilidad.model.UserProfile;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ItemViewHolder> {

    /**
     * Backing list; it starts empty and changes only through addItem and removeItem.
     */
    private ArrayList<UserProfile> items = new ArrayList<>();
    private ItemClickListener listener;
    private Context context;
    /**
     * When non-null, it receives detail and hide-client clicks; when null, row clicks go to
     * listener instead.
     */
    ClientListFragment callback;
    SessionManager preferences;

    public SubCategoryAdapter(Context context, ArrayList<UserProfile> info, ClientListFragment callback) {
        this.context = context;
        preferences = new SessionManager(context);
        this.callback = callback;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create layout for the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat_sub_cat, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Only appends to the list; no change notification is sent from here.
     */
    public void addItem(UserProfile userProfile) {
        items.add(userProfile);
    }

    /**
     * Removes by index and shifts later items down; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder viewHolder, int position) {
        // Uses the holder's adapter position rather than the position argument; the click lambdas
        // below capture this same index.
        int selectedPosition = viewHolder.getAdapterPosition();
        UserProfile info = items.get(selectedPosition);
        // Set item views based on your views and data model
        viewHolder.nameText.setText(items.get(selectedPosition).getCardId());
        viewHolder.pricesText.setText(items.get(selectedPosition).getStreet());
        viewHolder.prices2Text.setText(items.get(selectedPosition).getTag());
        viewHolder.locationText.setText(items.get(selectedPosition).getEmail());
        viewHolder.capitalText.setText(items.get(selectedPosition).getAddress());
        viewHolder.typeText.setText(items.get(selectedPosition).getLocation());
        viewHolder.paymentsText.setText(items.get(selectedPosition).getObservations());

        int parsedColor = Color.parseColor("#ffff4444");
        // alfa is the third color passed to the background selector: grey by default, switched to
        // the alert red when the item is overdue.
        int alfa = Color.parseColor("#a0a0a0");

        // A positive overdue value shows the badge and switches to the alert color
        if(!items.get(selectedPosition).getUrl().isEmpty() &&
                Integer.parseInt(items.get(selectedPosition).getUrl()) > 0) {
            // e.g. getUrl "3" parses to 3, so the badge shows and alfa turns red; "0" or an empty
            // string hides the badge and keeps the grey.
            viewHolder.expiredText.setVisibility(View.VISIBLE);
            alfa = Color.parseColor("#ffff4444");
        } else {
            viewHolder.expiredText.setVisibility(View.GONE);
        }

        try {
            // The background is replaced only when getDeviceName holds a color string, combining
            // the accent color, that color and alfa; a bad color string throws inside the try and
            // the existing background stays.
            if (items.get(selectedPosition).getDeviceName() != null
                    && !items.get(selectedPosition).getDeviceName().isEmpty()) {
                viewHolder.mainListLayout.setBackground(
                        Utilities.createSelectorDrawableWithFade(
                                Color.parseColor(preferences.getAccentColor()),
                                Color.parseColor(items.get(selectedPosition).getDeviceName()),
                                alfa,
                                context.getResources(),
                                0
                        )
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The like marker shows only for active profiles, the schedule text is always hidden, and
        // the badge displays the raw getUrl text.
        viewHolder.likeText.setVisibility(info.getActive() ? View.VISIBLE : View.GONE);
        viewHolder.scheduleText.setVisibility(View.GONE);
        viewHolder.expiredText.setText(items.get(selectedPosition).getUrl());

        // A badge click opens the detail only when a callback exists.
        viewHolder.expiredText.setOnClickListener(view -> {
            if (callback != null) {
                callback.openAdDetail(info, selectedPosition);
            }
        });

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(1, Color.parseColor("#a0a0a0"));

        // The hide-client control is set up only when there is a callback. It is visible when the
        // stored preference is exactly "true", and its click asks the callback to hide this
        // profile.
        if(callback != null) {
            viewHolder.clientHiddenText.setVisibility(
                    preferences.getHideClients().equals("true") ?
                            View.VISIBLE : View.GONE
            );

            viewHolder.clientHiddenText.setOnClickListener(view -> {
                callback.hideClient(info, selectedPosition);
            });
        }

        // Logged-in profiles show the countdown view, and clicking it also opens the detail.
        if (items.get(selectedPosition).getLoggedIn()) {
            viewHolder.countdownView.setVisibility(View.VISIBLE);
            viewHolder.countdownView.setOnClickListener(view -> {
                callback.openAdDetail(info, selectedPosition);
            });

        } else {
            viewHolder.countdownView.setVisibility(View.GONE);
        }

        // A row click goes to the callback when present; otherwise it goes to listener, which must
        // have been set through setListener.
        viewHolder.mainListLayout.setOnClickListener(view -> {
            if (callback == null) {
                listener.onItemClick(info);
                return;
            }
            callback.openAdDetail(info, selectedPosition);
        });

    }



    @Override
    public int getItemCount() {
        // Guards against a null list, reporting zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the views each row binds, so lookups happen once per holder and binding only sets
     * values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView capitalText;
        private TextView prices2Text;
        private TextView pricesText;
        private TextView nameText;
        private TextView expiredText;
        private TextView locationText;
        private TextView typeText;
        private TextView paymentsText;
        private TextView clientHiddenText;
        private TextView likeText;
        private TextView scheduleText;
        private LinearLayout mainListLayout;
        private CountdownView countdownView;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Find your views by id
            clientHiddenText = itemView.findViewById(R.id.textOcultarCliente);
            nameText = itemView.findViewById(R.id.text_view_name);
            expiredText = itemView.findViewById(R.id.vencido);
            TextView flowText = itemView.findViewById(R.id.flow);
            pricesText = itemView.findViewById(R.id.prices);
            scheduleText = itemView.findViewById(R.id.programacion);
            prices2Text = itemView.findViewById(R.id.prices2);
            locationText = itemView.findViewById(R.id.location);
            ImageView imageView = itemView.findViewById(R.id.image_view);
            countdownView =  itemView.findViewById(R.id.cv_countdownView);
            likeText = itemView.findViewById(R.id.favorito);
            TextView shareText = itemView.findViewById(R.id.compartir);
            TextView discountsText = itemView.findViewById(R.id.descuentos);
            TextView otherText = itemView.findViewById(R.id.otros);
            paymentsText = itemView.findViewById(R.id.abonos);
            TextView valorAtraso = itemView.findViewById(R.id.valor_atraso);
            typeText = itemView.findViewById(R.id.tipo);
            capitalText = itemView.findViewById(R.id.capital);
            TextView paymentsList = itemView.findViewById(R.id.mostrar_pagos);
            mainListLayout = itemView.findViewById(R.id.linear_layout_lista_principal);

        }
    }

    /**
     * Used by row clicks only when the adapter was built without a callback.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
