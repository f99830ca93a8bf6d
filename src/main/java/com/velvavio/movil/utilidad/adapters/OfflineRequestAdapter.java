/*
 * Binds offline ClientRecord rows to item_solicitudes_offline cards showing a loan's figures,
 * late-payment details and action buttons, and opens follow-up screens by replacing the activity's
 * frameContainer fragment. Text values are copied straight from the record's getters, while a few
 * of them drive the layout. getVersion and getHomePhone choose the card's border color,
 * getHomePhone hides the renew button when not positive, getActive swaps the balance label, and
 * getJoinDate feeds an image load. Theme colors and feature switches come from the
 * ClienteDetalleOfflineFragment's preferencias, and the card selector uses the SessionManager's
 * primary color. Taps go to that fragment's dialogs, to new RegistrarAbonoFragment, CobroFragment
 * or CobrosAdicionalesFragment screens, or to the SelectionListener from setListener.
 */
package com.velvavio.movil.utilidad.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.recaudo.CobroFragment;
import com.velvavio.movil.recaudo.CobrosAdicionalesFragment;
import com.velvavio.movil.recaudo.RegistrarAbonoFragment;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.offline.ClienteDetalleOfflineFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class OfflineRequestAdapter extends RecyclerView.Adapter<OfflineRequestAdapter.OfflineRequestViewHolder> {

    private List<ClientRecord> items;
    private Context context;
    /**
     * Required: onBindViewHolder reads its preferencias and flags on every bind without a null
     * check, and the renew and plan taps call into it.
     */
    private ClienteDetalleOfflineFragment presenter;
    SessionManager settings;

    class OfflineRequestViewHolder extends RecyclerView.ViewHolder {

        RecyclerView subList;
        TextView lateDayText, lateDayPaidText, lateBalanceText, lateDayValueText, collectLateButton, clientNameText,
                capitalText, typeText, dateText, paymentsText, lastPaymentDateText, lastPaymentValueText,
                installmentsText, installmentValueText, renewButton, loanIdText, fineText, delinquencyText, balanceLabel,
                additionalText, planText, overdueText;

        ImageView photo;
        /**
         * Layout text of the balance label, captured before any bind so that rows whose getActive
         * is not true can restore it after another row replaced it.
         */
        CharSequence balanceLabelDefault;
        LinearLayout innerLayout;
        private LinearLayout cardLayout;

        OfflineRequestViewHolder(View v) {
            super(v);
            lateDayText = v.findViewById(R.id.atraso_dia);
            lateDayPaidText = v.findViewById(R.id.atraso_pagados);
            lateBalanceText = v.findViewById(R.id.atraso_saldo);
            lateDayValueText = v.findViewById(R.id.atraso_valor_dia);
            collectLateButton = v.findViewById(R.id.btn_cobrar_atraso);

            innerLayout = v.findViewById(R.id.iner5);
            clientNameText = v.findViewById(R.id.nombre_cliente);
            capitalText = v.findViewById(R.id.capital);
            typeText = v.findViewById(R.id.tipo);
            dateText = v.findViewById(R.id.fecha);
            paymentsText = v.findViewById(R.id.abonos);
            lastPaymentDateText = v.findViewById(R.id.fecha_ultimo_pago);
            lastPaymentValueText = v.findViewById(R.id.valor_ultimo_pago);
            installmentsText = v.findViewById(R.id.numero_cuotas);
            installmentValueText = v.findViewById(R.id.valor_cuota);
            renewButton = v.findViewById(R.id.renovar);
            loanIdText = v.findViewById(R.id.idprestamo);
            cardLayout = v.findViewById(R.id.linear_layout_card_view);
            fineText = v.findViewById(R.id.valor_multa);
            delinquencyText = v.findViewById(R.id.valor_mora);
            balanceLabel = v.findViewById(R.id.labelSaldo);
            balanceLabelDefault = balanceLabel.getText();
            additionalText = v.findViewById(R.id.adicional);
            planText = v.findViewById(R.id.plan);
            overdueText = v.findViewById(R.id.vencidas);

            subList = v.findViewById(R.id.sublist);

            // Uses the outer context field, which the constructor has already set when holders are
            // created; each inner list gets its own LayoutManager.
            LinearLayoutManager llm2 = new LinearLayoutManager(context);
            llm2.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(llm2);
            subList.setNestedScrollingEnabled(false);
        }
    }

    public OfflineRequestAdapter(Context context, List<ClientRecord> items, ClienteDetalleOfflineFragment presenter) {
        this.presenter = presenter;
        settings = new SessionManager(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(OfflineRequestViewHolder viewHolder, int position) {

        final ClientRecord item = items.get(position);
        viewHolder.getAdapterPosition();
        viewHolder.clientNameText.setText(items.get(position).getName());
        viewHolder.capitalText.setText(items.get(position).getPhoto());
        viewHolder.typeText.setText(items.get(position).getLastName());
        // Document and address are joined with a literal "...", so "A1" and "Centro" show as
        // "A1...Centro".
        viewHolder.dateText.setText(items.get(position).getDocument() + "..." + items.get(position).getAddress());
        viewHolder.paymentsText.setText(items.get(position).getOrigin());
        viewHolder.installmentsText.setText(items.get(position).getEmail());

        viewHolder.installmentValueText.setText(items.get(position).getFirstName());
        viewHolder.loanIdText.setText(items.get(position).getGender());
        viewHolder.fineText.setText(items.get(position).getToken());
        viewHolder.delinquencyText.setText(items.get(position).getUser());

        viewHolder.overdueText.setText(items.get(position).getUrl());
        viewHolder.lateDayValueText.setText(items.get(position).getHourTo());
        viewHolder.lateBalanceText.setText(items.get(position).getFax());
        viewHolder.lateDayPaidText.setText(items.get(position).getGroupId());

        viewHolder.lateDayText.setText("" + items.get(position).getEmpCode());
        viewHolder.lastPaymentDateText.setText(items.get(position).getBirthDate());
        viewHolder.lastPaymentValueText.setText(items.get(position).getCity());

        // Both buttons are made visible on every bind before the checks below may hide the renew
        // one, so a holder recycled from a hidden state is reset.
        viewHolder.collectLateButton.setVisibility(View.VISIBLE);
        viewHolder.renewButton.setVisibility(View.VISIBLE);
        // Color.parseColor throws IllegalArgumentException for a malformed preference color, and
        // nothing here catches it.
        viewHolder.renewButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(presenter.preferencias.getButtonColor()), Color.parseColor(presenter.preferencias.getAccentColor())));

        // Borde rojo solo si ambos valores son positivos; negro en otro caso
        int col = Color.parseColor("#ffff4444");
        // Example: getVersion "2" makes x true, and getHomePhone "350.0" then makes y true and
        // gives the red border. getVersion "" or "0" makes x false, y is set to false without
        // reading the balance, and the border is black. A non-integer version string throws
        // NumberFormatException.
        boolean x = items.get(position).getVersion().isEmpty() || Integer.parseInt(items.get(position).getVersion()) <= 0 ? false : true;
        boolean y;
        if (!(x == false || items.get(position).getHomePhone().isEmpty())) {
            y = Double.parseDouble(items.get(position).getHomePhone()) > 0 ? true : false;
        } else y = false;
        int color2 = (y == false ? Color.parseColor("#000000") : col);
        try {
            // If either color fails to parse, the empty catch leaves the card's existing
            // background in place.
            viewHolder.cardLayout.setBackground(Utilities.createSelectorDrawable(Color.parseColor(settings.getPrimaryColor()), Color.parseColor("#FFFFFF"), color2, context.getResources()));
        } catch (Exception ignored) {

        }
        if (!Utilities.isNullOrBlank(items.get(position).getLastVisit())) {
            viewHolder.renewButton.setVisibility(View.VISIBLE);
        }

        try {
            // A balance such as "0" or "-10" hides the renew button. If getHomePhone does not
            // parse, the exception jumps to the catch and the balance-label branch below is
            // skipped for this row.
            if (Double.parseDouble(items.get(position).getHomePhone()) <= 0) {
                viewHolder.renewButton.setVisibility(View.GONE);
            }
            // getActive returns a Boolean here, so null is treated like false and restores the
            // default label and the type text.
            if (items.get(position).getActive() != null && items.get(position).getActive()) {
                viewHolder.balanceLabel.setText(items.get(position).getExtra());
                viewHolder.typeText.setVisibility(View.GONE);
            } else {
                viewHolder.balanceLabel.setText(viewHolder.balanceLabelDefault);
                viewHolder.typeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picasso is called only for a non-empty getJoinDate, with the placeholder drawable shown
        // both while loading and on error. Any exception from the request is logged and the bind
        // continues.
        if (!TextUtils.isEmpty(item.getJoinDate())) {
            try {
                RequestCreator p = Picasso.get().load(item.getJoinDate());
                p.placeholder(R.drawable.placeholder);
                p.error(R.drawable.placeholder);
                p.into(viewHolder.photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(item);
            }
        };

        viewHolder.renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Balance and identifier are parsed at tap time; the identifier must be an integer
                // string.
                presenter.mostrarDialogoPago(item.getBank(), Double.parseDouble(item.getHomePhone()), item.getFolio(), Integer.parseInt(item.getIdentifier()));
            }
        });
        viewHolder.collectLateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive-balance check is repeated at tap time, so a zero or negative
                // balance makes the tap do nothing. Otherwise the record's identifier, street,
                // bank, home-phone balance, folio, url and late-payment values are packed into the
                // arguments, flagged with additionalKey true and type Keys.twoValue.
                if (Double.parseDouble(items.get(position).getHomePhone()) > 0) {
                    Fragment f = new RegistrarAbonoFragment();
                    Bundle b = new Bundle();
                    b.putString(Keys.creditRequestIdKey, item.getIdentifier());
                    b.putString("prsnaTlfnoCllar", item.getStreet());
                    b.putString("clntePrsnaId", item.getBank());
                    b.putBoolean(Keys.additionalKey, true);
                    b.putString(Keys.balanceKey, item.getHomePhone());
                    b.putString(Keys.nameKey, item.getFolio());
                    b.putString("vencidas", "" + item.getUrl());
                    b.putString(Keys.creditAdditionalTypeIdKey, Keys.twoValue);
                    b.putString(Keys.creditDailyValueInsuranceDecimalKey, item.getHourTo());
                    b.putString("slctudCrdtoAtrsoDiasAtrsdos", "" + item.getEmpCode());
                    b.putString("slctudCrdtoAtrsoTtal", item.getFax());
                    f.setArguments(b);
                    showFragment(f, "FragmentRegistroAbono");
                }
            }
        });

        // Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
        // hides the collect area.
        if (Boolean.parseBoolean(presenter.preferencias.getCobroEnabled())) {
            viewHolder.innerLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.innerLayout.setVisibility(View.GONE);
        }
        viewHolder.innerLayout.setBackground(Utilities.createButtonDrawable(Color.parseColor(presenter.preferencias.getAccentColor()), Color.parseColor(presenter.preferencias.getAccentColor())));
        viewHolder.innerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The isPermitirEliminar check runs when the area is tapped, so a change in that
                // flag after binding still applies. The identifier is sent under both the request
                // key and the fine key.
                if (presenter.isPermitirEliminar()) {
                    Fragment fragment = new CobroFragment();
                    Bundle b = new Bundle();
                    b.putString(Keys.creditRequestIdKey, item.getIdentifier());
                    b.putString(Keys.creditAdditionalFineKey, item.getIdentifier());
                    fragment.setArguments(b);
                    showFragment(fragment, null);
                }
            }
        });
        // The second call wins, so after binding the plan view is always hidden whatever
        // isPermitirEliminar returns.
        viewHolder.planText.setVisibility(presenter.isPermitirEliminar() ? View.VISIBLE : View.GONE);
        viewHolder.planText.setVisibility(View.GONE);
        viewHolder.planText.setBackground(Utilities.createButtonDrawable(Color.parseColor(presenter.preferencias.getAccentColor()), Color.parseColor(presenter.preferencias.getAccentColor())));
        viewHolder.planText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.confirmarEliminar(item.getIdentifier());
            }
        });

        viewHolder.additionalText.setBackground(Utilities.createButtonDrawable(Color.parseColor(presenter.preferencias.getAccentColor()), Color.parseColor(presenter.preferencias.getAccentColor())));
        // The additional-charges button is always hidden after binding, though its click handler
        // is still set.
        viewHolder.additionalText.setVisibility(View.GONE);
        viewHolder.additionalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fr = new CobrosAdicionalesFragment();
                Bundle b = new Bundle();
                b.putString(Keys.creditRequestIdKey, String.valueOf(item.getIdentifier()));
                fr.setArguments(b);
                showFragment(fr, "FragmentAdicionalCliente");
            }
        });
        viewHolder.cardLayout.setOnClickListener(clicker);
    }

    @Override
    public OfflineRequestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_solicitudes_offline, viewGroup, false);
        return new OfflineRequestViewHolder(v);
    }

    /**
     * context must be a FragmentActivity, or the cast throws ClassCastException. The fragment
     * replaces whatever is in frameContainer, and the transaction is added to the back stack under
     * name so that Back returns to this list. commit schedules the transaction rather than running
     * it at once.
     */
    public void showFragment(Fragment fragment, String name) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameContainer, fragment, name);
        ft.addToBackStack(name);
        ft.commit();
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * Must be set before the first card tap.
     */
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
