/*
 * Implements the app's Room database at schema version 1 with two tables, loads and sync_meta.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates those
 * two tables, then hands it to the SQLite helper factory from Room's configuration. The
 * invalidation tracker watches the same two tables, so observers of either are told when it
 * changes. loadDao lazily creates one LoadDao_Impl that all callers share, and clearAllTables
 * empties both tables in a single transaction. No auto-migrations or auto-migration specs are
 * declared.
 */
package com.welrivel.app.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Hand-written in the shape room-compiler 2.6.1 generates (no annotation processor). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO; volatile so a value written inside loadDao's synchronized block is seen by threads
  // that read it outside the lock.
  private volatile LoadDao _loadDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1; on open Room compares it with the version stored in
    // the file, and the two hash strings passed after the delegate with the one in
    // room_master_table, to decide whether to create, migrate or simply validate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // This column list must match onValidateSchema entry for entry: the three columns without
        // NOT NULL here (miles, daysToPay, rating) are the three marked not-null false there, and
        // id is the only primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `loads` (`id` INTEGER NOT NULL, `origin` TEXT NOT NULL, `dest` TEXT NOT NULL, `miles` INTEGER, `originPoster` TEXT NOT NULL, `boardPoster` TEXT NOT NULL, `rateNote` TEXT NOT NULL, `equip` TEXT NOT NULL, `weight` TEXT NOT NULL, `rate` INTEGER NOT NULL, `pickup` TEXT NOT NULL, `company` TEXT NOT NULL, `escrow` INTEGER NOT NULL, `net30` INTEGER NOT NULL, `terms` TEXT NOT NULL, `escrowApproved` INTEGER NOT NULL, `depositState` TEXT NOT NULL, `commodity` TEXT NOT NULL, `status` TEXT NOT NULL, `isNew` INTEGER NOT NULL, `postedDays` INTEGER NOT NULL, `verified` INTEGER NOT NULL, `daysToPay` INTEGER, `rating` REAL, `reviews` INTEGER NOT NULL, `authDays` INTEGER NOT NULL, `phone` TEXT NOT NULL, `created_at` TEXT NOT NULL, `shared` INTEGER NOT NULL, `boosted` INTEGER NOT NULL, `brokerPhone` TEXT NOT NULL, `brokerEmail` TEXT NOT NULL, `notes` TEXT NOT NULL, `truckLength` TEXT NOT NULL, `sourceRef` TEXT NOT NULL, `postedMinutesAgo` INTEGER NOT NULL, `viewsCount` INTEGER NOT NULL, `contactClicks` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // IF NOT EXISTS lets createAllTables run against a file that already holds these tables
        // without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_meta` (`id` INTEGER NOT NULL, `lastSyncAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps a single row; Room reads this hash on later
        // opens and compares it with the first hash given to RoomOpenHelper below, and the two
        // strings in this file are the same, so a freshly created file passes that check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f1c2a9e7b5d4c6e8a0b1d2f3e4c5a6b')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the two app tables are dropped; room_master_table stays, and its row is replaced
        // when createAllTables runs again.
        db.execSQL("DROP TABLE IF EXISTS `loads`");
        db.execSQL("DROP TABLE IF EXISTS `sync_meta`");
        // mCallbacks is read once into a local, so the null check and the loop use the same list
        // even if the field is reassigned meanwhile.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only when the database file is first created, after createAllTables, and forwards to
      // each registered callback's onCreate.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase is set and the invalidation tracker initialised before any user callback runs,
      // so a callback that queries or observes tables finds a working database.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migrations and removes Room-managed FTS content-sync triggers from the file.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is restored after migrating, so this step is empty.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each table, reads the live one and compares them; the
      // first mismatch returns a failed result whose message shows expected and found, which Room
      // treats as an invalid schema. loads is checked before sync_meta, so a broken loads table
      // hides any sync_meta problem.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsLoads = new HashMap<String, TableInfo.Column>(39);
        // Column arguments are name, SQL type, not-null flag, primary-key position (1 for id, 0
        // for every other column), default value and where the definition came from.
        _columnsLoads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("dest", new TableInfo.Column("dest", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // miles, daysToPay and rating are the nullable columns, matching the CREATE TABLE
        // statement.
        _columnsLoads.put("miles", new TableInfo.Column("miles", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("originPoster", new TableInfo.Column("originPoster", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("boardPoster", new TableInfo.Column("boardPoster", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("rateNote", new TableInfo.Column("rateNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("equip", new TableInfo.Column("equip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("weight", new TableInfo.Column("weight", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("rate", new TableInfo.Column("rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("pickup", new TableInfo.Column("pickup", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("company", new TableInfo.Column("company", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("escrow", new TableInfo.Column("escrow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("net30", new TableInfo.Column("net30", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("terms", new TableInfo.Column("terms", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("escrowApproved", new TableInfo.Column("escrowApproved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("depositState", new TableInfo.Column("depositState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("commodity", new TableInfo.Column("commodity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("postedDays", new TableInfo.Column("postedDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("daysToPay", new TableInfo.Column("daysToPay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("rating", new TableInfo.Column("rating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("reviews", new TableInfo.Column("reviews", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("authDays", new TableInfo.Column("authDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("shared", new TableInfo.Column("shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("boosted", new TableInfo.Column("boosted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("brokerPhone", new TableInfo.Column("brokerPhone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("brokerEmail", new TableInfo.Column("brokerEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("truckLength", new TableInfo.Column("truckLength", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("sourceRef", new TableInfo.Column("sourceRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("postedMinutesAgo", new TableInfo.Column("postedMinutesAgo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("viewsCount", new TableInfo.Column("viewsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("contactClicks", new TableInfo.Column("contactClicks", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoads.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected loads table has no foreign keys and no indices.
        final TableInfo _infoLoads = new TableInfo("loads", _columnsLoads, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // TableInfo.read queries the live table's columns, keys and indices from the open
        // database.
        final TableInfo _existingLoads = TableInfo.read(db, "loads");
        if (!_infoLoads.equals(_existingLoads)) {
          // The message names the table and its entity class, then prints both table descriptions
          // so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "loads(com.welrivel.app.data.LoadEntity).\n"
                  + " Expected:\n" + _infoLoads + "\n"
                  + " Found:\n" + _existingLoads);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncMeta = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncMeta.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncMeta.put("lastSyncAt", new TableInfo.Column("lastSyncAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSyncMeta = new TableInfo("sync_meta", _columnsSyncMeta, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSyncMeta = TableInfo.read(db, "sync_meta");
        if (!_infoSyncMeta.equals(_existingSyncMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_meta(com.welrivel.app.data.SyncMetaEntity).\n"
                  + " Expected:\n" + _infoSyncMeta + "\n"
                  + " Found:\n" + _existingSyncMeta);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3f1c2a9e7b5d4c6e8a0b1d2f3e4c5a6b", "7d2e4f6a8c0b1e3d5f7a9c2e4b6d8f0a");
    // Reuses the context and file name from Room's configuration and installs the RoomOpenHelper
    // callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory is whatever the database builder configured; this class never opens a file
    // itself.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps are empty and only the two real tables are
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "loads","sync_meta");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries; the deletes,
    // checkpoint and VACUUM below all do disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either throws, setTransactionSuccessful is
      // skipped and both tables keep their rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `loads`");
      _db.execSQL("DELETE FROM `sync_meta`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded: endTransaction commits or rolls back, then a
      // full WAL checkpoint writes pending pages into the main database file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open, as when clearAllTables is called from within another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room uses this map to match each DAO class with the type converter classes it needs, here
    // the ones LoadDao_Impl reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LoadDao.class, LoadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set is always empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Version 1 has no auto-migrations, so this list is always empty.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public LoadDao loadDao() {
    // Fast path without locking once the DAO exists; otherwise the null check repeats under the
    // lock so two first callers cannot create two instances.
    if (_loadDao != null) {
      return _loadDao;
    } else {
      synchronized(this) {
        if(_loadDao == null) {
          _loadDao = new LoadDao_Impl(this);
        }
        return _loadDao;
      }
    }
  }
}
