/*
 * Shows loan request rows, held as ClientRecord, as cards inside AdDetailFragment. Each card fills
 * many text fields, colours its border by overdue state and wires buttons for payment, collection,
 * extra-charge and deletion flows. Colours and feature flags come from detailView.settings, except
 * the card background, which uses a SessionManager built from the same context. Buttons either
 * call back into detailView or put record values in a Bundle on a new fragment and push it through
 * showFragment. The payments list must line up index by index with items, because the payments tap
 * reads it at the row's position.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.recaudo.CobroFragment;
import com.velvavio.movil.recaudo.CobrosAdicionalesFragment;
import com.velvavio.movil.recaudo.RegistrarAbonoFragment;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.AdDetailFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SolicitudAdapter extends RecyclerView.Adapter<SolicitudAdapter.SolicitudViewHolder> {

    private List<ClientRecord> items;
    /**
     * Parallel to items: entry i is handed to openLoanSummary when row i's payments field is
     * tapped.
     */
    private List<LoanDetails> payments;
    private Context context;
    /**
     * Built in the constructor from the adapter's context, and read here only for the card
     * background's primary colour.
     */
    SessionManager preferences;
    private SelectionListener listener;
    /**
     * Supplies the settings colours and flags and receives several button actions, so it must be
     * non-null for every bind.
     */
    private AdDetailFragment detailView;

    public SolicitudAdapter(Context context, List<ClientRecord> itemsE, AdDetailFragment detailView, List<LoanDetails> payments) {
        this.detailView = detailView;
        this.preferences = new SessionManager(context);
        this.items = itemsE;
        this.context = context;
        this.payments = payments;
    }

    @Override
    public SolicitudViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_solicitudes, viewGroup, false);
        return new SolicitudViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SolicitudViewHolder solicitudViewHolder, final int position) {
        // Kept final because the click handlers below read the record bound at this moment.
        final ClientRecord record = items.get(position);

        solicitudViewHolder.clientName.setText(items.get(position).getName());
        solicitudViewHolder.capital.setText(items.get(position).getPhoto());
        solicitudViewHolder.type.setText(items.get(position).getLastName());
        // Joins getDocument() and getAddress() with "..." between them, so "A" and "B" display as
        // "A...B".
        solicitudViewHolder.date.setText(items.get(position).getDocument() + "..." + items.get(position).getAddress());
        solicitudViewHolder.payments.setText(items.get(position).getOrigin());
        solicitudViewHolder.installments.setText(items.get(position).getEmail());
        solicitudViewHolder.installmentValue.setText(items.get(position).getFirstName());
        solicitudViewHolder.loanId.setText(items.get(position).getGender());

        solicitudViewHolder.penaltyValue.setText(items.get(position).getToken());
        solicitudViewHolder.lateValue.setText(items.get(position).getUser());
        solicitudViewHolder.overdue.setText(items.get(position).getUrl());

        solicitudViewHolder.dailyValue.setText(items.get(position).getHourTo());
        solicitudViewHolder.balance.setText(items.get(position).getFax());
        solicitudViewHolder.paid.setText(items.get(position).getGroupId());
        // Appending "" hands setText a String built from getEmpCode(), so the value shows as text
        // whatever its type.
        solicitudViewHolder.lateDay.setText(items.get(position).getEmpCode() + "");
        solicitudViewHolder.collectButton.setVisibility(View.VISIBLE);
        solicitudViewHolder.lastPaymentDate.setText(items.get(position).getBirthDate());
        solicitudViewHolder.lastPaymentValue.setText(items.get(position).getCity());

        // Renew starts visible on every bind. The balance check further down may hide it again.
        solicitudViewHolder.renewButton.setVisibility(View.VISIBLE);
        solicitudViewHolder.renewButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(detailView.settings.getAccentColor()),
                Color.parseColor(detailView.settings.getPrimaryColor())
        ));
        // The payments field gets a selector drawable from the primary and secondary colours with
        // a black stroke.
        solicitudViewHolder.payments.setBackground(Utilities.createSelectorDrawable(
                Color.parseColor(detailView.settings.getPrimaryColor()),
                Color.parseColor(detailView.settings.getSecondaryColor()),
                Color.parseColor("#000000"), context.getResources())
        );
        // The border stays black unless getVersion() parses to an integer above 0 and
        // getHomePhone() to a number above 0. For example, version "2" with home phone "35000"
        // gives the COLOR_ATRASO border, and version "2" with "0" stays black. Empty strings skip
        // parsing, but a non-empty non-numeric string throws from these parse calls, which sit
        // outside any try.
        final int COLOR_ATRASO = Color.parseColor("#ffff4444");
        final int COLOR_STROKE = Color.parseColor("#000000");
        int borderColor = COLOR_STROKE;
        if ((!items.get(position).getVersion().isEmpty()) && (Integer.parseInt(items.get(position).getVersion()) > 0)) {
            if ((!items.get(position).getHomePhone().isEmpty()) && (Double.parseDouble(items.get(position).getHomePhone()) > 0)) {
                borderColor = COLOR_ATRASO;
            }
        }
        // If the preferences' primary colour cannot be parsed, the exception is swallowed and the
        // card keeps its background from the holder's previous binding.
        try {
            solicitudViewHolder.cardLayout.setBackground(
                    Utilities.createSelectorDrawable(Color.parseColor(preferences.getPrimaryColor()), Color.parseColor("#FFFFFF"), borderColor, context.getResources())
            );
        } catch (Exception e) {
        }

        // Payments shows only for a non-null origin that is not empty, "0" or "0.0" after
        // trimming. " 0 " hides it, while "0.00" and "3" show it.
        if (items.get(position).getOrigin() != null) {
            if ((items.get(position).getOrigin().trim().isEmpty())
                    || (items.get(position).getOrigin().trim().equals("0"))
                    || (items.get(position).getOrigin().trim().equals("0.0"))

            ) {
                solicitudViewHolder.payments.setVisibility(View.GONE);
            } else {
                solicitudViewHolder.payments.setVisibility(View.VISIBLE);
            }


        } else {
            solicitudViewHolder.payments.setVisibility(View.GONE);
        }

        // This check can only turn renew on, and renew is already visible, so the balance test
        // below decides whether it is shown.
        if (!Utilities.isNullOrBlank(items.get(position).getLastVisit())) {
            solicitudViewHolder.renewButton.setVisibility(View.VISIBLE);
        }
        // Renew is hidden when getHomePhone() parses to 0 or less, such as "0" or "-5". If parsing
        // fails, the catch skips the rest of this block. Renew then stays visible, and
        // balanceLabel and type keep the state of the holder's previous binding.
        try {
            if (Double.parseDouble(items.get(position).getHomePhone()) <= 0) {
                solicitudViewHolder.renewButton.setVisibility(View.GONE);
            }

            // A null getActive() counts as false. An active row shows getExtra() as the balance
            // label and hides type. Any other row restores the label captured when the holder was
            // created, which is needed because holders are reused.
            if (items.get(position).getActive() != null && items.get(position).getActive()) {
                solicitudViewHolder.balanceLabel.setText(items.get(position).getExtra());
                solicitudViewHolder.type.setVisibility(View.GONE);
            } else {
                solicitudViewHolder.balanceLabel.setText(solicitudViewHolder.defaultBalanceLabel);
                solicitudViewHolder.type.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here getJoinDate() is used as the full image URL. When it is empty no request is made,
        // and the photo keeps whatever this holder showed last.
        if (!TextUtils.isEmpty(record.getJoinDate())) {
            try {
                RequestCreator picasso = Picasso.get().load(record.getJoinDate());
                picasso.placeholder(R.drawable.placeholder);
                picasso.error(R.drawable.placeholder);
                picasso.into(solicitudViewHolder.photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View.OnClickListener cardLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(record);
            }
        };
        // Renew opens RegistrarAbonoFragment with the identifier, bank, street, balance from
        // getHomePhone(), folio, and getUrl() under "vencidas". The tag names the back stack
        // entry.
        solicitudViewHolder.renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = new RegistrarAbonoFragment();
                Bundle b = new Bundle();
                b.putString(Keys.KEY_ID, record.getIdentifier());
                b.putString("clntePrsnaId", record.getBank());
                b.putString("prsnaTlfnoCllar", record.getStreet());
                b.putString(Keys.KEY_BALANCE, record.getHomePhone());
                b.putString(Keys.KEY_FOLIO, record.getFolio());
                b.putString("vencidas", record.getUrl() + "");
                f.setArguments(b);
                showFragment(f, "FragmentRegistroAbono");

            }
        });

        solicitudViewHolder.payments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payments.get(position) throws IndexOutOfBoundsException if payments has fewer
                // entries than items.
                detailView.openLoanSummary(record.getIdentifier(), payments.get(position));
            }
        });

        solicitudViewHolder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collect acts only when the balance from getHomePhone() is above 0, so a tap on a
                // zero balance does nothing. Beyond the renew arguments, it sends the overdue flag
                // and mode, the daily value from getHourTo(), the days late from getEmpCode() and
                // the total from getFax().
                if (Double.parseDouble(items.get(position).getHomePhone()) > 0) {
                    Fragment f = new RegistrarAbonoFragment();
                    Bundle b = new Bundle();
                    b.putString(Keys.KEY_ID, record.getIdentifier());
                    b.putString("clntePrsnaId", record.getBank());
                    b.putBoolean(Keys.KEY_COLLECT_OVERDUE, true);
                    b.putString(Keys.KEY_BALANCE, record.getHomePhone());
                    b.putString(Keys.KEY_FOLIO, record.getFolio());
                    b.putString("vencidas", record.getUrl() + "");
                    b.putString(Keys.KEY_MODE, Keys.MODE_OVERDUE);
                    b.putString("prsnaTlfnoCllar", record.getStreet());
                    b.putString(Keys.KEY_OVERDUE_DAILY_VALUE, record.getHourTo());
                    b.putString("slctudCrdtoAtrsoDiasAtrsdos", record.getEmpCode() + "");
                    b.putString("slctudCrdtoAtrsoTtal", record.getFax());
                    f.setArguments(b);
                    showFragment(f, "FragmentRegistroAbono");
                }
            }
        });


        // Boolean.parseBoolean is true only for "true", ignoring case. Null or any other value
        // hides the inner layout.
        if (Boolean.parseBoolean(detailView.settings.getCobroEnabled())) {
            solicitudViewHolder.innerLayout.setVisibility(View.VISIBLE);
        } else {
            solicitudViewHolder.innerLayout.setVisibility(View.GONE);
        }
        solicitudViewHolder.innerLayout.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(detailView.settings.getPrimaryColor()),
                Color.parseColor(detailView.settings.getSecondaryColor())
        ));
        solicitudViewHolder.innerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Even when shown, the inner layout opens CobroFragment only if
                // canDeleteSolicitudes() is true. The identifier goes under both KEY_ID and
                // KEY_RECORD_ID, and the null tag leaves the back stack entry unnamed.
                if (detailView.canDeleteSolicitudes()) {
                    Fragment f = new CobroFragment();
                    Bundle b = new Bundle();
                    b.putString(Keys.KEY_ID, record.getIdentifier());
                    b.putString(Keys.KEY_RECORD_ID, record.getIdentifier());
                    f.setArguments(b);
                    showFragment(f, null);
                }
            }
        });
        // Plan shares the canDeleteSolicitudes() permission, and its tap asks detailView to
        // confirm deleting the request by identifier.
        solicitudViewHolder.plan.setVisibility(detailView.canDeleteSolicitudes() ? View.VISIBLE : View.GONE);
        solicitudViewHolder.plan.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(detailView.settings.getPrimaryColor()),
                Color.parseColor(detailView.settings.getSecondaryColor())
        ));
        solicitudViewHolder.plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailView.showDeleteSolicitudDialog(record.getIdentifier());
            }
        });

        solicitudViewHolder.card.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(detailView.settings.getPrimaryColor()),
                Color.parseColor(detailView.settings.getSecondaryColor())
        ));
        solicitudViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Card opens the payments view for this request's identifier.
                detailView.openPayments(record.getIdentifier());
            }
        });

        solicitudViewHolder.extra.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(detailView.settings.getPrimaryColor()),
                Color.parseColor(detailView.settings.getSecondaryColor())
        ));
        solicitudViewHolder.extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extra opens CobrosAdicionalesFragment with only the identifier, converted
                // through String.valueOf.
                Fragment f = new CobrosAdicionalesFragment();
                Bundle b = new Bundle();
                b.putString(Keys.KEY_ID, String.valueOf(record.getIdentifier()));
                f.setArguments(b);
                showFragment(f, "FragmentAdicionalCliente");
            }
        });
        solicitudViewHolder.cardLayout.setOnClickListener(cardLister);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != items ? items.size() : 0);
    }

    // ViewHolder para xml
    class SolicitudViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView clientName;
        TextView capital;
        TextView type;
        TextView date;
        TextView payments;

        TextView lastPaymentDate, lastPaymentValue;
        TextView installments;
        TextView installmentValue;
        TextView penaltyValue;
        TextView lateValue;
        TextView overdue;
        TextView loanId;
        TextView renewButton;

        TextView lateDay;
        TextView paid;
        TextView balance;
        TextView dailyValue;
        TextView collectButton;

        RecyclerView subList;
        private LinearLayout cardLayout;
        LinearLayout innerLayout;
        TextView balanceLabel;
        /**
         * Taken from the layout text once per holder, so a rebind can restore the original label
         * after an active row replaced it.
         */
        CharSequence defaultBalanceLabel;
        TextView plan, extra, card;

        SolicitudViewHolder(View view) {
            super(view);

            this.lateDay = view.findViewById(R.id.atraso_dia);
            this.paid = view.findViewById(R.id.atraso_pagados);
            this.balance = view.findViewById(R.id.atraso_saldo);
            this.dailyValue = view.findViewById(R.id.atraso_valor_dia);
            this.collectButton = view.findViewById(R.id.btn_cobrar_atraso);

            innerLayout = view.findViewById(R.id.iner5);
            clientName = view.findViewById(R.id.nombre_cliente);
            capital = view.findViewById(R.id.capital);
            type = view.findViewById(R.id.tipo);
            date = view.findViewById(R.id.fecha);
            payments = view.findViewById(R.id.abonos);

            lastPaymentDate = view.findViewById(R.id.fecha_ultimo_pago);
            lastPaymentValue = view.findViewById(R.id.valor_ultimo_pago);
            installments = view.findViewById(R.id.numero_cuotas);
            installmentValue = view.findViewById(R.id.valor_cuota);
            renewButton = view.findViewById(R.id.renovar);
            loanId = view.findViewById(R.id.idprestamo);
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            penaltyValue = view.findViewById(R.id.valor_multa);
            lateValue = view.findViewById(R.id.valor_mora);
            balanceLabel = view.findViewById(R.id.labelSaldo);
            defaultBalanceLabel = balanceLabel.getText();
            this.extra = view.findViewById(R.id.adicional);
            this.plan = view.findViewById(R.id.plan);
            this.card = view.findViewById(R.id.tarjeta);

            this.overdue = view.findViewById(R.id.vencidas);
            subList = view.findViewById(R.id.sublist);
            // Reads the adapter's context through the inner class. The nested list is vertical
            // with nested scrolling off, so it scrolls only with the outer list.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(llm);
            subList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. replace swaps
     * out whatever occupies frameContainer, and addToBackStack lets Back return to the detail
     * view. commit schedules the change rather than running it immediately.
     */
    public void showFragment(Fragment f, String tag) {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameContainer, f, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    public void setListener(SelectionListener l) {
        this.listener = l;
    }
}
