/*
 * Links a client to a user under a favorite id, all boxed and null until set; FavoriteDao.insert
 * writes the three fields to the favoritos table.
 */
package com.velvavio.movil.favorite;

public class Favorite {

    /**
     * Codigo del cliente
     */
    private Integer clientId;

    /**
     * Codigo del favorito
     */
    private Integer favoriteId;

    /**
     * Codigo del usuario
     */
    private Integer userId;

    public Integer getClientId() {
        return clientId;
    }

    public Integer getFavoriteId() {
        return favoriteId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setFavoriteId(Integer favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
