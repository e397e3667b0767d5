/*
 * Concrete Room database holding one table, key_table. createOpenHelper wires a RoomOpenHelper at
 * schema version 1, whose delegate creates, drops and validates the schema and initialises the
 * invalidation tracker on open. The tracker watches key_table so that KeyDaoImpl's LiveData
 * queries refresh after writes. keyDao() lazily creates one KeyDaoImpl bound to this database.
 */
package com.garvenex.cclavero.freeauthenticator.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.garvenex.cclavero.freeauthenticator.dao.KeyDao;
import com.garvenex.cclavero.freeauthenticator.dao.KeyDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class KeyRoomDatabase_Impl extends KeyRoomDatabase {
  /**
   * volatile lets the unlocked read in keyDao() see a fully built KeyDaoImpl.
   */
  private volatile KeyDao _keyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The first string passed at the end is the same one written
    // into room_master_table in createAllTables, and RoomOpenHelper compares the stored value to
    // it when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only key_table; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `key_table`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // privateKey and description are NOT NULL, while token and order may be null. A null id
        // lets AUTOINCREMENT choose the next value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `key_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `privateKey` TEXT NOT NULL, `token` TEXT, `description` TEXT NOT NULL, `order` INTEGER)");
        // No two rows may share an order value, though several NULLs are allowed. Swapping orders
        // 1 and 2 through two separate update() calls fails on the first one, because that row
        // would duplicate the other's order.
        _db.execSQL("CREATE UNIQUE INDEX `index_key_table_order` ON `key_table` (`order`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id keeps a single identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"276b4099e64f42a719228312b2c60dfa\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up change tracking on this connection; without it, writes would not trigger the
        // observers added in getAllKeys.
        internalInitInvalidationTracker(_db);
        // mCallbacks may be null, so it is checked before its size is read.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of key_table. The boolean marks NOT NULL and the last number is the
        // primary-key position, which is 1 for id only.
        final HashMap<String, TableInfo.Column> _columnsKeyTable = new HashMap<String, TableInfo.Column>(5);
        _columnsKeyTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsKeyTable.put("privateKey", new TableInfo.Column("privateKey", "TEXT", true, 0));
        _columnsKeyTable.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsKeyTable.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsKeyTable.put("order", new TableInfo.Column("order", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyTable = new HashSet<TableInfo.Index>(1);
        _indicesKeyTable.add(new TableInfo.Index("index_key_table_order", true, Arrays.asList("order")));
        final TableInfo _infoKeyTable = new TableInfo("key_table", _columnsKeyTable, _foreignKeysKeyTable, _indicesKeyTable);
        // Reads the actual schema from the file. Any difference in columns, nullability or the
        // unique order index throws IllegalStateException, with both versions in the message.
        final TableInfo _existingKeyTable = TableInfo.read(_db, "key_table");
        if (! _infoKeyTable.equals(_existingKeyTable)) {
          throw new IllegalStateException("Migration didn't properly handle key_table(com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey).\n"
                  + " Expected:\n" + _infoKeyTable + "\n"
                  + " Found:\n" + _existingKeyTable);
        }
      }
    }, "276b4099e64f42a719228312b2c60dfa", "e2bd031b3aef29edb846116ee84460bf");
    // The file name comes from the configuration, which KeyRoomDatabase.getInstance sets to
    // "key_database".
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // key_table is the only table whose changes are reported to observers.
    return new InvalidationTracker(this, "key_table");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Removes every row but keeps the table and its index. SQLite's AUTOINCREMENT counter is not
      // reset, so new ids continue past the old ones.
      _db.execSQL("DELETE FROM `key_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public KeyDao keyDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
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
