package com.garvenex.cclavero.freeauthenticator.data;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import java.util.List;

/**
 * Clase que devuelve los datos al front.
 */
public class KeyViewModel extends AndroidViewModel {

    private KeyRepository repository;
    private LiveData<List<AuthenticatorKey>> allKeys;

    public KeyViewModel(Application application) {
        super(application);
        // The LiveData is fetched once here, so every caller of getAllKeys shares the same object.
        repository = new KeyRepository(application);
        allKeys = repository.getAllKeys();
    }

    /**
     * Llama al método insert de KeyRepository de donde éste llama al insert del DAO.
     */
    public void insert(AuthenticatorKey key){
        // This returns before the row is written. Observers of getAllKeys see the change later.
        repository.insert(key);
    }

    /**
     * Llama al método getAllKeys de KeyRepository que devolverá la consulta a la BBDD.
     */
    public LiveData<List<AuthenticatorKey>> getAllKeys() {
        return allKeys;
    }

    /**
     * Llama al método update de KeyRepository de donde éste llama al update del DAO.
     */
    public void update(AuthenticatorKey key) {
        repository.update(key);
    }

    /**
     * Llama al método delete de KeyRepository de donde éste llama al delete del DAO.
     */
    public void delete(AuthenticatorKey key) {
        repository.delete(key);
    }
}
