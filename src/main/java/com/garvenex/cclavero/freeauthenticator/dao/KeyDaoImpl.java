package com.garvenex.cclavero.freeauthenticator.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.d;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KeyDaoImpl implements KeyDao {
  private final f __db;

  private final c __insertionAdapterOfAuthenticatorKey;

  private final b_2 __deletionAdapterOfAuthenticatorKey;

  private final b_2 __updateAdapterOfAuthenticatorKey;

  public KeyDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthenticatorKey = new c<AuthenticatorKey>(__db) {
      @Override
      public String a() {
        // With OR ABORT, a null privateKey or description, or a repeated id or order, makes the
        // insert fail. A null id binds NULL, so SQLite assigns a new id.
        return "INSERT OR ABORT INTO `key_table`(`id`,`privateKey`,`token`,`description`,`order`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, AuthenticatorKey value) {
        // Bind indexes 1 to 5 follow the column list in the SQL above. Reorder one only together
        // with the other.
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        if (value.getPrivateKey() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getPrivateKey());
        }
        if (value.getToken() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getToken());
        }
        if (value.getDescription() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getDescription());
        }
        if (value.getOrder() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getOrder());
        }
      }
    };
    this.__deletionAdapterOfAuthenticatorKey = new b_2<AuthenticatorKey>(__db) {
      @Override
      public String a() {
        // Only the id is used. A key with a null id deletes nothing.
        return "DELETE FROM `key_table` WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, AuthenticatorKey value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfAuthenticatorKey = new b_2<AuthenticatorKey>(__db) {
      @Override
      public String a() {
        // The id is bound twice: index 1 sets it and index 6 finds the row. Both come from the
        // same getter, so an update never changes a row's id.
        return "UPDATE OR ABORT `key_table` SET `id` = ?,`privateKey` = ?,`token` = ?,`description` = ?,`order` = ? WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, AuthenticatorKey value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        if (value.getPrivateKey() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getPrivateKey());
        }
        if (value.getToken() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getToken());
        }
        if (value.getDescription() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getDescription());
        }
        if (value.getOrder() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getOrder());
        }
        if (value.getId() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(AuthenticatorKey key) {
    // g() is in the finally block, so it runs even when the adapter throws. h() is reached only
    // after the adapter call returns.
    __db.f();
    try {
      __insertionAdapterOfAuthenticatorKey.a(key);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public LiveData<List<AuthenticatorKey>> getAllKeys() {
    // The keys come sorted by order. SQLite puts NULL orders first when sorting ascending.
    final i _sql = i.a("SELECT * from key_table ORDER BY `order` ASC", 0);
    return new android.arch.lifecycle.b<List<AuthenticatorKey>>() {
      private d.b _observer;

      @Override
      protected List<AuthenticatorKey> c() {
        // The observer is registered only on the first run, not on every query.
        if (_observer == null) {
          _observer = new d.b("key_table") {
            @Override
            public void a(Set<String> tables) {
              b();
            }
          };
          __db.i().b(_observer);
        }
        final Cursor _cursor = __db.a(_sql);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPrivateKey = _cursor.getColumnIndexOrThrow("privateKey");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
          final List<AuthenticatorKey> _result = new ArrayList<AuthenticatorKey>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthenticatorKey _item;
            final String _tmpPrivateKey;
            _tmpPrivateKey = _cursor.getString(_cursorIndexOfPrivateKey);
            String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            // The constructor takes only description, privateKey and token. id and order are set
            // afterwards.
            _item = new AuthenticatorKey(_tmpDescription,_tmpPrivateKey,_tmpToken);
            final Integer _tmpId;
            // The value is checked with isNull first, so a NULL id or order stays null instead of
            // becoming a number.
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
          return _result;
        } finally {
          // The cursor is closed even if a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _sql.b();
      }
    }.a();
  }

  @Override
  public void update(AuthenticatorKey key) {
    __db.f();
    try {
      __updateAdapterOfAuthenticatorKey.a(key);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void delete(AuthenticatorKey key) {
    __db.f();
    try {
      __deletionAdapterOfAuthenticatorKey.a(key);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
