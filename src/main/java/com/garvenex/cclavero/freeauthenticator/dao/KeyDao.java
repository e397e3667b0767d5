package com.garvenex.cclavero.freeauthenticator.dao;

import android.arch.lifecycle.LiveData;

import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import java.util.List;

/**
 * Clase que gestiona las queries de la base de datos.
 */
public interface KeyDao {

    /**
     * Inserta una nueva clave.
     */
    public void insert(AuthenticatorKey key);

    /**
     * Devuelve una lista con todas las claves ordenadas de forma ascendente.
     * Tiene notación especial (LiveData<>) para que se refresque la consulta en la BD cada
     * vez que haya una modificación.
     */
    LiveData<List<AuthenticatorKey>> getAllKeys();

    /**
     * This rewrites every column of the row whose id equals the key's id. A key with a null id
     * matches no row.
     */
    void update(AuthenticatorKey key);

    /**
     * Borra la clave especificada.
     */
    public void delete(AuthenticatorKey key);
}
