package com.garvenex.cclavero.freeauthenticator.data;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;
import com.garvenex.cclavero.freeauthenticator.dao.KeyDao;

import java.util.List;

/**
 * Clase que llama a los métodos del DAO para ejecutarlos en un hilo secundario.
 * No se trabaja con el hilo principal.
 */
public class KeyRepository {

    private KeyDao keyDao;
    private LiveData<List<AuthenticatorKey>> allKeys;

    public KeyRepository(Application application) {
        // Every repository shares the single database, and so the same DAO.
        KeyRoomDatabase database = KeyRoomDatabase.getInstance(application);
        keyDao = database.keyDao();
        // The query is created once, and the same LiveData is handed to every caller.
        allKeys = keyDao.getAllKeys();
    }

    /**
     * AsyncTask es una clase genérica que permite ejecutar un método en un hilo secundario.
     * que no sea el principal. Tiene 3 tipos:
     *     -Inicial, para el método principal.
     *     -OnProgress, usada para notificar el progreso de ejecución en la UI.
     *     -Result, Tipo de resultado de la cual obtendremos la respuesta.
     */
    private static class InsertKeyTask extends AsyncTask<AuthenticatorKey,Void,Void> {

        private KeyDao keyDao;

        private InsertKeyTask(KeyDao dao) {
            keyDao = dao;
        }

        /**
         * Método que inserta una nueva clave en la db.
         */
        @Override
        protected Void doInBackground(AuthenticatorKey... keys) {
            // Only the first key is used. Any extra arguments are ignored.
            keyDao.insert(keys[0]);
            return null;
        }
    }

    public void insert(AuthenticatorKey key) {
        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        new InsertKeyTask(keyDao).execute(key);
    }

    /**
     * Package-private, so only the data package reads it directly.
     */
    LiveData<List<AuthenticatorKey>> getAllKeys() {
        return allKeys;
    }

    /**
     * The class is static, so a running task holds no reference to the repository.
     */
    private static class UpdateKeyTask extends AsyncTask<AuthenticatorKey,Void,Void> {

        private KeyDao keyDao;

        private UpdateKeyTask(KeyDao dao) {
            keyDao = dao;
        }

        /**
         * Actualiza la clave existente
         */
        @Override
        protected Void doInBackground(AuthenticatorKey... keys) {
            keyDao.update(keys[0]);
            return null;
        }
    }

    public void update(AuthenticatorKey key) {
        new UpdateKeyTask(keyDao).execute(key);
    }

    private static class DeleteKeyTask extends AsyncTask<AuthenticatorKey,Void,Void> {

        private KeyDao keyDao;

        private DeleteKeyTask(KeyDao dao) {
            keyDao = dao;
        }

        /**
         * Borra la clave existente
         */
        @Override
        protected Void doInBackground(AuthenticatorKey... keys) {
            keyDao.delete(keys[0]);
            return null;
        }
    }

    public void delete(AuthenticatorKey key) {
        new DeleteKeyTask(keyDao).execute(key);
    }

}
