package com.garvenex.cclavero.freeauthenticator.data;

import android.arch.b.b.h;

import com.garvenex.cclavero.freeauthenticator.dao.KeyDao;
import com.garvenex.cclavero.freeauthenticator.dao.KeyDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class KeyRoomDatabase_Impl extends KeyRoomDatabase {
  private volatile KeyDao _keyDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    final h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void a(android.arch.b.a.b _db) {
        // This drops key_table and every stored key with it.
        _db.c("DROP TABLE IF EXISTS `key_table`");
      }

      @Override
      public void b(android.arch.b.a.b _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `key_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `privateKey` TEXT NOT NULL, `token` TEXT, `description` TEXT NOT NULL, `order` INTEGER)");
        // No two rows may share a non-null order, so a duplicate order makes a write fail. SQLite
        // still allows several rows with a NULL order.
        _db.c("CREATE UNIQUE INDEX `index_key_table_order` ON `key_table` (`order`)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row here across runs. The same
        // hash string is passed again after the callback, so both must change together.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"276b4099e64f42a719228312b2c60dfa\")");
      }

      @Override
      public void c(android.arch.b.a.b _db) {
        KeyRoomDatabase_Impl.this.a = _db;
        KeyRoomDatabase_Impl.this.a(_db);
        // c_3 may be null, so it is checked before its size is read.
        if (KeyRoomDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = KeyRoomDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            KeyRoomDatabase_Impl.this.c_3.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b _db) {
        if (KeyRoomDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = KeyRoomDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            KeyRoomDatabase_Impl.this.c_3.get(_i).a(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b _db) {
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsKeyTable = new HashMap<String, android.arch.b.b.b.a_2.a_3>(5);
        _columnsKeyTable.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", false, 1));
        _columnsKeyTable.put("privateKey", new android.arch.b.b.b.a_2.a_3("privateKey", "TEXT", true, 0));
        _columnsKeyTable.put("token", new android.arch.b.b.b.a_2.a_3("token", "TEXT", false, 0));
        _columnsKeyTable.put("description", new android.arch.b.b.b.a_2.a_3("description", "TEXT", true, 0));
        _columnsKeyTable.put("order", new android.arch.b.b.b.a_2.a_3("order", "INTEGER", false, 0));
        final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysKeyTable = new HashSet<android.arch.b.b.b.a_2.b>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesKeyTable = new HashSet<android.arch.b.b.b.a_2.d>(1);
        _indicesKeyTable.add(new android.arch.b.b.b.a_2.d("index_key_table_order", true, Arrays.asList("order")));
        final android.arch.b.b.b.a_2 _infoKeyTable = new android.arch.b.b.b.a_2("key_table", _columnsKeyTable, _foreignKeysKeyTable, _indicesKeyTable);
        final android.arch.b.b.b.a_2 _existingKeyTable = android.arch.b.b.b.a_2.a(_db, "key_table");
        // The table on disk must match the description built above column for column, or opening
        // throws and shows both. Keep these entries in step with the CREATE TABLE statement.
        if (! _infoKeyTable.equals(_existingKeyTable)) {
          throw new IllegalStateException("Migration didn't properly handle key_table(com.garvenex.cclavero.freeauthenticator.entities.Key).\n"
                  + " Expected:\n" + _infoKeyTable + "\n"
                  + " Found:\n" + _existingKeyTable);
        }
      }
    }, "276b4099e64f42a719228312b2c60dfa", "e2bd031b3aef29edb846116ee84460bf");
    final android.arch.b.a.c.b _sqliteConfig = android.arch.b.a.c.b.a(configuration.b).a(configuration.c).a(_openCallback).a();
    final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    // This is the same table name that the query observer in KeyDaoImpl watches.
    return new android.arch.b.b.d(this, "key_table");
  }

  @Override
  public KeyDao keyDao() {
    // _keyDao is volatile, so this lock-free read sees either null or a fully built DAO. The check
    // inside the lock makes sure only one KeyDaoImpl is ever created per database.
    if (_keyDao != null) {
      return _keyDao;
    } else {
      synchronized(this) {
        if(_keyDao == null) {
          _keyDao = new KeyDaoImpl(this);
        }
        return _keyDao;
      }
    }
  }
}
