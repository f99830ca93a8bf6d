/*
 * Callback contract that hands one selected ClientRecord to whoever implements it.
 */
package com.velvavio.movil.listener;

import com.velvavio.movil.utilidad.model.ClientRecord;

public interface SelectionListener {

    void onSelected(ClientRecord data);

}
