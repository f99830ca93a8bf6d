package com.velvavio.movil.utilidad.adapters;

import com.velvavio.movil.utilidad.model.UserProfile;

/**
 * Interface para recibir acciones del click
 */
public interface ItemClickListener {
    /**
     * Called with the tapped row's UserProfile. CarteraAdapter calls it when a card is tapped.
     */
    void onItemClick(UserProfile item);
}
