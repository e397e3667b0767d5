package com.garvenex.cclavero.freeauthenticator.data;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.garvenex.cclavero.freeauthenticator.dao.KeyDao;

/*
 * Clase que se encarga de crear la base de datos.
 *
 * Es una clase abstracta porque Room creará la base de datos automáticamente.
 * Se ha implementado como un singleton para evitar que se puedan abrir múltiples
 * instancias de la base de datos lo que podría dar problemas.
 */
public abstract class KeyRoomDatabase extends RoomDatabase {
    //Implementa el singleton para la base de datos.
    private static volatile KeyRoomDatabase instance;

    /**
     * Devuelve la instancia única de la base de datos "key_database".
     */
    public static synchronized KeyRoomDatabase getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still build only one database.
        if(instance == null) {
            // The application context is used so the single instance does not keep an Activity
            // alive.
            instance = Room.databaseBuilder(context.getApplicationContext(), KeyRoomDatabase.class, "key_database").build();
        }
        //Devuelve la instancia única.
        return instance;
    }

    //Para cada DAO se debe poner le getter.
    public abstract KeyDao keyDao();
}
