/*
 * Adds no behaviour of its own: columns, cells and row headers all come from ConsolidadoTableData
 * with the given context and items.
 */
package com.velvavio.movil.table;

import android.content.Context;

import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * One-row summary of recaudo/CobrosAdicionalesFragment: count and total.
 */
public class SummaryAdapter extends ConsolidadoTableData {
    public SummaryAdapter(Context context, List<ClientRecord> items) {
        super(context, items);
    }
}
