/*
 * Implements KeyDao on Room: the constructor builds three statement adapters for key_table
 * (insert, delete by id, update by id), and insert, update and delete each run one adapter inside
 * a transaction on the shared __db. getAllKeys prepares a single query sorted by `order` and wraps
 * it in a ComputableLiveData. Its compute() maps cursor rows to AuthenticatorKey objects and
 * registers an observer on key_table, so any later write to that table reruns the query. Each
 * bind() fills placeholders by position, so its order must match the column list in the matching
 * SQL string.
 */
package com.garvenex.cclavero.freeauthenticator.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KeyDaoImpl implements KeyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAuthenticatorKey;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAuthenticatorKey;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAuthenticatorKey;

  public KeyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 5 are id, privateKey, token, description, order. A null id is bound as
    // NULL, which lets the AUTOINCREMENT primary key in KeyRoomDatabase_Impl assign one. Under OR
    // ABORT, a duplicate id, a duplicate order or a null privateKey or description makes the
    // statement fail, and the error leaves insert() before the transaction is marked successful.
    this.__insertionAdapterOfAuthenticatorKey = new EntityInsertionAdapter<AuthenticatorKey>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `key_table`(`id`,`privateKey`,`token`,`description`,`order`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticatorKey value) {
        // The getters return boxed numbers, so each one is checked for null first; passing null to
        // bindLong would unbox it and throw NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getPrivateKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrivateKey());
        }
        if (value.getToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToken());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getOrder());
        }
      }
    };
    // Only the id is used to find the row, and the other fields are ignored. With a null id the
    // clause becomes `id = NULL`, which is never true, so nothing is deleted.
    this.__deletionAdapterOfAuthenticatorKey = new EntityDeletionOrUpdateAdapter<AuthenticatorKey>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `key_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticatorKey value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Rewrites all five columns of the row whose id matches. A null id matches no row. Setting an
    // order already held by another row breaks the unique index and aborts.
    this.__updateAdapterOfAuthenticatorKey = new EntityDeletionOrUpdateAdapter<AuthenticatorKey>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `key_table` SET `id` = ?,`privateKey` = ?,`token` = ?,`description` = ?,`order` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticatorKey value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getPrivateKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrivateKey());
        }
        if (value.getToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToken());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getOrder());
        }
        // Parameter 6 fills the WHERE clause with the same id as parameter 1, so the row keeps its
        // id.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(AuthenticatorKey key) {
    // endTransaction() is in the finally block, so it runs even when the adapter throws.
    // setTransactionSuccessful() is reached only after the adapter call returns.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuthenticatorKey.insert(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<AuthenticatorKey>> getAllKeys() {
    // The query has no arguments. It is acquired once, reused by every recompute, and handed back
    // in finalize().
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * from key_table ORDER BY `order` ASC", 0);
    // ComputableLiveData runs compute() on a background executor when the LiveData becomes active,
    // and again after each invalidate().
    return new ComputableLiveData<List<AuthenticatorKey>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AuthenticatorKey> compute() {
        // The observer is created only on the first compute, so later recomputes do not register
        // it again. addWeakObserver holds it weakly, so the _observer field is what keeps it alive
        // for as long as this LiveData exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("key_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to key_table through this database, including insert, update and delete
              // here, marks the result stale and triggers a new compute().
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_sql);
        try {
          // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow
          // throws IllegalArgumentException if a column is missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPrivateKey = _cursor.getColumnIndexOrThrow("privateKey");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
          // The list starts at the row count, for example capacity 3 for three rows.
          final List<AuthenticatorKey> _result = new ArrayList<AuthenticatorKey>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthenticatorKey _item;
            final String _tmpPrivateKey;
            _tmpPrivateKey = _cursor.getString(_cursorIndexOfPrivateKey);
            String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            // The constructor takes description, privateKey and token in that order, which is not
            // the column order. The id and order are set afterwards through setters.
            _item = new AuthenticatorKey(_tmpDescription,_tmpPrivateKey,_tmpToken);
            final Integer _tmpId;
            // The isNull check keeps a NULL column as null instead of reading it as a number.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final Integer _tmpOrder;
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _tmpOrder = null;
            } else {
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            }
            _item.setOrder(_tmpOrder);
            _result.add(_item);
          }
          // Rows arrive sorted by `order` ascending. SQLite puts rows whose order is NULL first.
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object goes back to the RoomSQLiteQuery pool only when this ComputableLiveData
        // is garbage-collected.
        _sql.release();
      }
    }.getLiveData();
  }

  @Override
  public void update(AuthenticatorKey key) {
    __db.beginTransaction();
    try {
      // handle() returns the number of affected rows, which is dropped here. Updating a key that
      // has no matching row does nothing and reports no error.
      __updateAdapterOfAuthenticatorKey.handle(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AuthenticatorKey key) {
    __db.beginTransaction();
    try {
      // As with update, a key whose id matches no row is deleted silently, with no error.
      __deletionAdapterOfAuthenticatorKey.handle(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
