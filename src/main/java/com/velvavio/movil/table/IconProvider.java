/*
 * Lays out one row per route in eight columns. These are a fixed edit label, the name and two
 * counts as given, three balances passed through money, and the next installment. The row header
 * shows the id label plus the identifier.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * Routes with their figures (detalle/ruta/RutaDetalleFragment): column 0 is the edit action.
 */
public class IconProvider extends RecordTableModel<ClientRecord> {
    public IconProvider(Context context, List<ClientRecord> items) {
        super(context, items);
    }

    @Override
    protected String[] columnTitles() {
        return new String[]{"", text(R.string.nombre_ruta), text(R.string.tabla_clientes), text(R.string.vencidas), text(R.string.saldo_capital), text(R.string.saldo_intereses), text(R.string.saldo_vencido), text(R.string.proxima_cuota)};
    }

    @Override
    protected String cellText(ClientRecord item, int column, int row) {
        switch (column) {
            case 0:
                return text(R.string.modificar);
            case 1:
                return item.getName();
            case 2:
                return item.getEmail();
            case 3:
                return item.getUrl();
            case 4:
                // money parses the text as a double and formats it, so "1500.0" comes back
                // formatted. Text that does not parse, or null, comes back unchanged, and a null
                // then shows as empty.
                return money(item.getJobTitle());
            case 5:
                return money(item.getClientType());
            case 6:
                return money(item.getHomePhone());
            case 7:
                return item.getFirstName();
            default:
                return "";
        }
    }

    @Override
    protected String rowHeaderText(ClientRecord item, int row) {
        // Overrides the running row number with text, so an identifier such as 7 appears as the id
        // label immediately followed by 7.
        return text(R.string.id) + item.getIdentifier();
    }
}
