/*
 * Renders UserProfile rows as item_cartera cards, copying getter values into a dozen text views
 * and deriving the visual state from a few of them. Colors come from the SessionManager created in
 * the constructor: its primary color plus a per-row color string paint the card, and its secondary
 * and primary colors paint the overdue badge. getActive toggles the favorite marker, getLoggedIn
 * toggles the countdown, and getUrl both fills the overdue count and decides whether the badge
 * shows. Card taps go to the ItemClickListener from setListener, while the payments and share taps
 * go to the optional ClientListFragment from setPresenter.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.velvavio.movil.utilidad.model.UserProfile;

import java.util.ArrayList;

public class CarteraAdapter extends RecyclerView.Adapter<CarteraAdapter.CarteraViewHolder> {

    private ArrayList<UserProfile> items;
    /**
     * Optional; it stays null unless setPresenter is called, and while it is null the payments and
     * share taps are ignored.
     */
    ClientListFragment presenter;
    /**
     * Built from the constructor's context and read on every bind for theme colors; the context
     * itself is not kept.
     */
    SessionManager settings;

    class CarteraViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, overdueText, flowText, pricesText, prices2Text, favoriteText, overdueCountText, shareText,
                discountText, othersText, lateValueText, typeText, capitalText, showPaymentsText;
        private CountdownView countdown;
        private LinearLayout cardLayout;

        CarteraViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.text_view_name);
            overdueText = v.findViewById(R.id.vencido);
            flowText = v.findViewById(R.id.flow);

            pricesText = v.findViewById(R.id.prices);
            prices2Text = v.findViewById(R.id.prices2);

            ImageView imageView = v.findViewById(R.id.image_view);
            countdown = v.findViewById(R.id.cv_countdownView);
            favoriteText = v.findViewById(R.id.favorito);
            overdueCountText = v.findViewById(R.id.vencidas);
            shareText = v.findViewById(R.id.compartir);
            discountText = v.findViewById(R.id.descuentos);
            othersText = v.findViewById(R.id.otros);
            TextView abonos = v.findViewById(R.id.abonos);
            lateValueText = v.findViewById(R.id.valor_atraso);
            typeText = v.findViewById(R.id.tipo);
            capitalText = v.findViewById(R.id.capital);
            showPaymentsText = v.findViewById(R.id.mostrar_pagos);
            cardLayout = v.findViewById(R.id.linear_layout_card_view);
        }
    }

    public CarteraAdapter(Context context, ArrayList<UserProfile> items) {
        this.items = items;
        settings = new SessionManager(context);
    }

    @Override
    public void onBindViewHolder(CarteraViewHolder holder, int position) {

        // Captured as final so the click listeners created in this bind act on the profile bound
        // at this position.
        final UserProfile item = items.get(position);
        holder.nameText.setText(items.get(position).getCardId());
        holder.flowText.setText(items.get(position).getMobile());
        holder.pricesText.setText(items.get(position).getStreet());
        holder.prices2Text.setText(items.get(position).getTag());
        holder.overdueCountText.setText(items.get(position).getUrl());
        holder.discountText.setText(items.get(position).getName());
        holder.capitalText.setText(items.get(position).getAddress());
        holder.othersText.setText(items.get(position).getMail());
        holder.lateValueText.setText(items.get(position).getLastName());
        holder.typeText.setText(items.get(position).getLocation());

        try {
            // The card background is replaced only when getDeviceName holds a color string such as
            // "#336699". An empty or null value leaves the holder's current background untouched.
            // A string that Color.parseColor rejects throws IllegalArgumentException, which the
            // catch logs instead of failing the bind.
            if (items.get(position).getDeviceName() != null && !items.get(position).getDeviceName().isEmpty())
                holder.cardLayout.setBackground(Utilities.createButtonDrawable(Color.parseColor(settings.getPrimaryColor()), Color.parseColor(items.get(position).getDeviceName())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.showPaymentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // presenter is the home client list the host hands on (setPresenter); without one
                // the payments tap does nothing.
                if (presenter != null) {
                    presenter.openPaymentDetail(String.valueOf(item.getNickname()));
                }
            }
        });
        // The same getUrl value fills both this badge and overdueCountText above.
        holder.overdueText.setText(items.get(position).getUrl());
        // The badge shows only for a positive integer: "3" makes it visible with the secondary and
        // primary colors, while "" or "0" hides it. A non-empty value that is not an integer
        // throws NumberFormatException, which is not caught here.
        if (!items.get(position).getUrl().isEmpty() && Integer.parseInt(items.get(position).getUrl()) > 0) {
            holder.overdueText.setVisibility(View.VISIBLE);
            holder.overdueText.setBackground(Utilities.createButtonDrawable(Color.parseColor(settings.getSecondaryColor()), Color.parseColor(settings.getPrimaryColor())));
        } else {
            holder.overdueText.setVisibility(View.GONE);
        }
        // Favorite profiles get the selected-favorite icon at the start of the name and the
        // favorite label. Other profiles have both cleared, which also resets a recycled holder.
        if (items.get(position).getActive()) {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorito_seleccionado, 0, 0, 0);
            holder.favoriteText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.favoriteText.setVisibility(View.GONE);
        }
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    // The nickname is passed as both arguments of loadReceipt.
                    presenter.loadReceipt(item.getNickname(), item.getNickname());
                }
            }
        });
        // Only visibility is toggled; the countdown's value is not set here.
        if (item.getLoggedIn()) {
            holder.countdown.setVisibility(View.VISIBLE);
        } else {
            holder.countdown.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getFirstName())) {

        }
        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires setListener to have been called before the first card tap.
                listener.onItemClick(item);
            }
        };
        holder.cardLayout.setOnClickListener(clicker);
    }

    @Override
    public CarteraViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cartera, viewGroup, false);
        return new CarteraViewHolder(v);
    }

    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setPresenter(ClientListFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }
}
