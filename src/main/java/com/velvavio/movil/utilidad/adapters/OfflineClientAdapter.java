/*
 * Shows offline ClientRecord rows as item_clientes_offiline cards with an installment amount, a
 * balance, a name and a date, and routes three taps. The maps button opens the
 * ClientesOfflineFragment payment dialog with the record's bank, balance, folio and numeric
 * identifier. The delete button opens its report dialog with the localized confirmation text, and
 * a card tap sends the record to the SelectionListener from setListener. Each holder sets up an
 * inner vertical list that does not scroll on its own.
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
import com.velvavio.movil.recaudo.ClientesOfflineFragment;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

public class OfflineClientAdapter extends RecyclerView.Adapter<OfflineClientAdapter.OfflineClientViewHolder> {

    private List<ClientRecord> items;
    private Context context;
    ClientesOfflineFragment presenter;

    private boolean enabled = true;

    class OfflineClientViewHolder extends RecyclerView.ViewHolder {
        TextView  deleteButton,  installmentValueText, balanceText, clientNameText,  dateText, mapsButton;
        RecyclerView subList;
        private LinearLayout cardLayout;

        OfflineClientViewHolder(View v) {
            super(v);
            TextView descriptionText = v.findViewById(R.id.descripcion);
            installmentValueText = v.findViewById(R.id.valor_cuota);
            balanceText = v.findViewById(R.id.saldo);
            clientNameText = v.findViewById(R.id.nombre_cliente);

            dateText = v.findViewById(R.id.fecha);
            mapsButton = v.findViewById(R.id.btnMaps);
            TextView metersText = v.findViewById(R.id.mts);
            deleteButton = v.findViewById(R.id.eliminar);

            cardLayout = v.findViewById(R.id.linear_layout_card_view);
            subList = v.findViewById(R.id.sublist);
            // Reads the outer context field, which the constructor assigns before any holder
            // exists.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(RecyclerView.VERTICAL);
            subList.setHasFixedSize(true);
            subList.setLayoutManager(llm);
            subList.setNestedScrollingEnabled(false);
        }
    }

    public OfflineClientAdapter(Context context, List<ClientRecord> items, ClientesOfflineFragment p) {
        this.items = items;
        this.context = context;
        this.presenter = p;
        enabled = true;
    }

    @Override
    public void onBindViewHolder(OfflineClientViewHolder viewHolder,final int position) {
        final ClientRecord item = items.get(position);
        // getFirstName and getHomePhone must both be numeric strings. For example, "250" and
        // "1000.5" become 250.0 and 1000.5 before formatMoney, and a non-numeric value throws
        // NumberFormatException during the bind.
        viewHolder.installmentValueText.setText(Utilities.formatMoney(Double.parseDouble(items.get(position).getFirstName())));
        viewHolder.balanceText.setText(Utilities.formatMoney(Double.parseDouble(items.get(position).getHomePhone())));

        viewHolder.clientNameText.setText(items.get(position).getFolio());
        viewHolder.dateText.setText(items.get(position).getPhone());
        viewHolder.mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The balance and identifier are parsed when the button is tapped, not at bind
                // time. The identifier must be an integer string such as "42", or Integer.parseInt
                // throws inside the click.
                presenter.showPaymentDialog(item.getBank(), Double.parseDouble(item.getHomePhone()), item.getFolio(), Integer.parseInt(item.getIdentifier()));

            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation prompt is resolved from resources through the stored context,
                // so it follows the device language.
                presenter.showReportDialog(context.getString(R.string.desea_eliminar),item.getIdentifier());
            }
        });
        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must be called before the first card tap.
                listener.onSelected(item);
            }
        };
        viewHolder.cardLayout.setOnClickListener(clicker);
    }

    @Override
    public OfflineClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_clientes_offiline, viewGroup, false);
        return new OfflineClientViewHolder(v);
    }
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return (items != null ? items.size() : 0);
    }
}
