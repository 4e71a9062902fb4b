/*
 * Data access for a table of freight loads and a small sync_meta table, built on a RoomDatabase
 * and exposed as Kotlin suspend calls plus one reactive stream. Writes (upsert, store sync time,
 * delete all loads, clear sync data) each run through CoroutinesRoom.execute inside their own
 * transaction, while reads run outside a transaction. A load row has 39 columns, and the insert
 * binding and the two cursor readers must keep the same column set: booleans are stored as 0/1,
 * and miles, daysToPay and rating may be NULL. observeAll returns a Flow that re-runs its query
 * when the loads table is invalidated, so upsertAll and deleteAll reach its collectors. lastSyncAt
 * reads only the sync_meta row with id 1, so putSync has to write that id for the value to be
 * seen.
 */
package com.welrivel.app.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LoadDao_Impl implements LoadDao {
  // The database that owns the transactions, the invalidation tracking and the connections used by
  // every method here.
  private final RoomDatabase __db;

  // Builds and binds the upsert statement for a LoadEntity. insert(List) reuses one compiled
  // statement for each element of the list.
  private final EntityInsertionAdapter<LoadEntity> __insertionAdapterOfLoadEntity;

  // Upsert helper for the single-row sync_meta table used by putSync.
  private final EntityInsertionAdapter<SyncMetaEntity> __insertionAdapterOfSyncMetaEntity;

  // Holds the compiled DELETE for loads. Callers must pair acquire with release so the statement
  // can be reused by the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Same acquire/release contract as the loads delete, but it targets sync_meta.
  private final SharedSQLiteStatement __preparedStmtOfClearSync;

  // Only stores the database and builds the adapters here. No SQL runs until one of the DAO
  // methods is called.
  public LoadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoadEntity = new EntityInsertionAdapter<LoadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes on a key or unique constraint is deleted and the new
        // row inserted. The 39 column names map by position to placeholders 1 to 39 in bind, so
        // adding or reordering a column requires the same change there and in both cursor readers.
        return "INSERT OR REPLACE INTO `loads` (`id`,`origin`,`dest`,`miles`,`originPoster`,`boardPoster`,`rateNote`,`equip`,`weight`,`rate`,`pickup`,`company`,`escrow`,`net30`,`terms`,`escrowApproved`,`depositState`,`commodity`,`status`,`isNew`,`postedDays`,`verified`,`daysToPay`,`rating`,`reviews`,`authDays`,`phone`,`created_at`,`shared`,`boosted`,`brokerPhone`,`brokerEmail`,`notes`,`truckLength`,`sourceRef`,`postedMinutesAgo`,`viewsCount`,`contactClicks`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LoadEntity entity) {
        // The entity's id is bound as given and is not left for the database to pick. Upserting id
        // 7 twice leaves one row holding the second call's values.
        statement.bindLong(1, entity.getId());
        // String fields have no null branch, unlike the three nullable columns. Every string
        // getter must therefore give a value before it is bound.
        statement.bindString(2, entity.getOrigin());
        statement.bindString(3, entity.getDest());
        // miles is an Integer that may be null. A null value is stored as SQL NULL rather than 0,
        // and the readers turn it back into null.
        if (entity.getMiles() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getMiles());
        }
        statement.bindString(5, entity.getOriginPoster());
        statement.bindString(6, entity.getBoardPoster());
        statement.bindString(7, entity.getRateNote());
        statement.bindString(8, entity.getEquip());
        statement.bindString(9, entity.getWeight());
        // rate is a primitive int and is always bound as a number, so it has no null case.
        statement.bindLong(10, entity.getRate());
        statement.bindString(11, entity.getPickup());
        statement.bindString(12, entity.getCompany());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers treat any
        // nonzero value as true.
        final int _tmp = entity.getEscrow() ? 1 : 0;
        statement.bindLong(13, _tmp);
        final int _tmp_1 = entity.getNet30() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        statement.bindString(15, entity.getTerms());
        final int _tmp_2 = entity.getEscrowApproved() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        statement.bindString(17, entity.getDepositState());
        statement.bindString(18, entity.getCommodity());
        statement.bindString(19, entity.getStatus());
        final int _tmp_3 = entity.isNew() ? 1 : 0;
        statement.bindLong(20, _tmp_3);
        statement.bindLong(21, entity.getPostedDays());
        final int _tmp_4 = entity.getVerified() ? 1 : 0;
        statement.bindLong(22, _tmp_4);
        // daysToPay is optional. Null is stored as NULL so that it stays separate from a real 0
        // days.
        if (entity.getDaysToPay() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getDaysToPay());
        }
        // rating is bound as REAL through bindDouble. A rating of 4.5 keeps its fraction, and a
        // null rating stays NULL.
        if (entity.getRating() == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.getRating());
        }
        statement.bindLong(25, entity.getReviews());
        statement.bindLong(26, entity.getAuthDays());
        statement.bindString(27, entity.getPhone());
        // The created_at text is bound to the snake_case column name used in the SQL, not to a
        // camelCase one.
        statement.bindString(28, entity.getCreatedAt());
        final int _tmp_5 = entity.getShared() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.getBoosted() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        statement.bindString(31, entity.getBrokerPhone());
        statement.bindString(32, entity.getBrokerEmail());
        statement.bindString(33, entity.getNotes());
        statement.bindString(34, entity.getTruckLength());
        statement.bindString(35, entity.getSourceRef());
        statement.bindLong(36, entity.getPostedMinutesAgo());
        statement.bindLong(37, entity.getViewsCount());
        statement.bindLong(38, entity.getContactClicks());
        // cachedAt is the only field bound and read as a long, and it fills the last placeholder,
        // 39.
        statement.bindLong(39, entity.getCachedAt());
      }
    };
    this.__insertionAdapterOfSyncMetaEntity = new EntityInsertionAdapter<SyncMetaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // sync_meta has just id and lastSyncAt. Writing the same id again replaces that row's
        // timestamp.
        return "INSERT OR REPLACE INTO `sync_meta` (`id`,`lastSyncAt`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncMetaEntity entity) {
        // Both values are bound as numbers with no null branch, so a stored sync row always holds
        // a lastSyncAt value.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getLastSyncAt());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so every load row is removed. Observers of loads are then
        // re-queried and get an empty list.
        final String _query = "DELETE FROM loads";
        return _query;
      }
    };
    this.__preparedStmtOfClearSync = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every sync_meta row, including id 1, so lastSyncAt gives null until putSync runs
        // again.
        final String _query = "DELETE FROM sync_meta";
        return _query;
      }
    };
  }

  // Suspend upsert of a whole list. The true argument tells CoroutinesRoom to run the callable on
  // the database's transaction executor.
  @Override
  public Object upsertAll(final List<LoadEntity> items, final Continuation<? super Unit> $completion
  ) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // One transaction wraps the whole list. If item 3 of 5 throws, endTransaction rolls back
        // items 1 and 2 as well, so no part of the batch is stored. An empty list commits an empty
        // transaction.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLoadEntity.insert(items);
          // The commit only happens if this line is reached. An exception thrown by insert skips
          // it, and the rollback follows.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction commits when the transaction was marked successful and otherwise rolls
          // back. It sits in finally so that the transaction is closed on every path.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Stores one sync record with the same transaction pattern as upsertAll. To be visible to
  // lastSyncAt, meta must use id 1.
  @Override
  public Object putSync(final SyncMetaEntity meta, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSyncMetaEntity.insert(meta);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Clears the loads table in its own transaction. The shared statement is borrowed for the length
  // of the call.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the cached compiled DELETE, or a fresh one if the cached one is
        // already in use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows removed, but the value is dropped,
            // and Unit is returned even when the table was already empty.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The release sits in the outer finally, so the statement goes back to the shared holder
          // even when the transaction throws.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Mirrors deleteAll for sync_meta: borrow the statement, delete inside a transaction, then
  // release in the outer finally.
  @Override
  public Object clearSync(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearSync.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearSync.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a cold Flow of every load, newest id first. Each change to the loads table triggers a
  // fresh query and emits a new list.
  @Override
  public Flow<List<LoadEntity>> observeAll() {
    // ORDER BY id DESC puts rows with ids 3, 9 and 5 in the order 9, 5, 3.
    final String _sql = "SELECT * FROM loads ORDER BY id DESC";
    // The query has no placeholders, so 0 bind arguments are requested from the statement pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The "loads" array names the tables whose invalidation re-runs the callable, and false means
    // the read does not run inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"loads"}, new Callable<List<LoadEntity>>() {
      @Override
      @NonNull
      public List<LoadEntity> call() throws Exception {
        // The query runs again each time the flow re-evaluates, and each run gets a new cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name once per query, not per row. A column that is missing
          // from the result throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfDest = CursorUtil.getColumnIndexOrThrow(_cursor, "dest");
          final int _cursorIndexOfMiles = CursorUtil.getColumnIndexOrThrow(_cursor, "miles");
          final int _cursorIndexOfOriginPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "originPoster");
          final int _cursorIndexOfBoardPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "boardPoster");
          final int _cursorIndexOfRateNote = CursorUtil.getColumnIndexOrThrow(_cursor, "rateNote");
          final int _cursorIndexOfEquip = CursorUtil.getColumnIndexOrThrow(_cursor, "equip");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
          final int _cursorIndexOfPickup = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup");
          final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
          final int _cursorIndexOfEscrow = CursorUtil.getColumnIndexOrThrow(_cursor, "escrow");
          final int _cursorIndexOfNet30 = CursorUtil.getColumnIndexOrThrow(_cursor, "net30");
          final int _cursorIndexOfTerms = CursorUtil.getColumnIndexOrThrow(_cursor, "terms");
          final int _cursorIndexOfEscrowApproved = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowApproved");
          final int _cursorIndexOfDepositState = CursorUtil.getColumnIndexOrThrow(_cursor, "depositState");
          final int _cursorIndexOfCommodity = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfPostedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "postedDays");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfDaysToPay = CursorUtil.getColumnIndexOrThrow(_cursor, "daysToPay");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfReviews = CursorUtil.getColumnIndexOrThrow(_cursor, "reviews");
          final int _cursorIndexOfAuthDays = CursorUtil.getColumnIndexOrThrow(_cursor, "authDays");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
          final int _cursorIndexOfBoosted = CursorUtil.getColumnIndexOrThrow(_cursor, "boosted");
          final int _cursorIndexOfBrokerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "brokerPhone");
          final int _cursorIndexOfBrokerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "brokerEmail");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfTruckLength = CursorUtil.getColumnIndexOrThrow(_cursor, "truckLength");
          final int _cursorIndexOfSourceRef = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceRef");
          final int _cursorIndexOfPostedMinutesAgo = CursorUtil.getColumnIndexOrThrow(_cursor, "postedMinutesAgo");
          final int _cursorIndexOfViewsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewsCount");
          final int _cursorIndexOfContactClicks = CursorUtil.getColumnIndexOrThrow(_cursor, "contactClicks");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAt");
          // Capacity is set from the row count, so an empty table gives an empty list and never
          // null.
          final List<LoadEntity> _result = new ArrayList<LoadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LoadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpDest;
            _tmpDest = _cursor.getString(_cursorIndexOfDest);
            final Integer _tmpMiles;
            // The NULL check comes before getInt because getInt on a NULL cell does not yield
            // null. This keeps a stored NULL distinct from 0.
            if (_cursor.isNull(_cursorIndexOfMiles)) {
              _tmpMiles = null;
            } else {
              _tmpMiles = _cursor.getInt(_cursorIndexOfMiles);
            }
            final String _tmpOriginPoster;
            _tmpOriginPoster = _cursor.getString(_cursorIndexOfOriginPoster);
            final String _tmpBoardPoster;
            _tmpBoardPoster = _cursor.getString(_cursorIndexOfBoardPoster);
            final String _tmpRateNote;
            _tmpRateNote = _cursor.getString(_cursorIndexOfRateNote);
            final String _tmpEquip;
            _tmpEquip = _cursor.getString(_cursorIndexOfEquip);
            final String _tmpWeight;
            _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
            final int _tmpRate;
            _tmpRate = _cursor.getInt(_cursorIndexOfRate);
            final String _tmpPickup;
            _tmpPickup = _cursor.getString(_cursorIndexOfPickup);
            final String _tmpCompany;
            _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
            final boolean _tmpEscrow;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEscrow);
            // Any nonzero integer reads back as true: a stored 1 or 2 gives true, and only 0 gives
            // false.
            _tmpEscrow = _tmp != 0;
            final boolean _tmpNet30;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNet30);
            _tmpNet30 = _tmp_1 != 0;
            final String _tmpTerms;
            _tmpTerms = _cursor.getString(_cursorIndexOfTerms);
            final boolean _tmpEscrowApproved;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEscrowApproved);
            _tmpEscrowApproved = _tmp_2 != 0;
            final String _tmpDepositState;
            _tmpDepositState = _cursor.getString(_cursorIndexOfDepositState);
            final String _tmpCommodity;
            _tmpCommodity = _cursor.getString(_cursorIndexOfCommodity);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final boolean _tmpIsNew;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp_3 != 0;
            final int _tmpPostedDays;
            _tmpPostedDays = _cursor.getInt(_cursorIndexOfPostedDays);
            final boolean _tmpVerified;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp_4 != 0;
            final Integer _tmpDaysToPay;
            // The same NULL check as for miles, so that an unknown payment term is not mistaken
            // for 0 days.
            if (_cursor.isNull(_cursorIndexOfDaysToPay)) {
              _tmpDaysToPay = null;
            } else {
              _tmpDaysToPay = _cursor.getInt(_cursorIndexOfDaysToPay);
            }
            final Double _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              // The rating is read with getDouble to match the REAL value written by bindDouble. A
              // NULL rating stays null.
              _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }
            final int _tmpReviews;
            _tmpReviews = _cursor.getInt(_cursorIndexOfReviews);
            final int _tmpAuthDays;
            _tmpAuthDays = _cursor.getInt(_cursorIndexOfAuthDays);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final boolean _tmpShared;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfShared);
            _tmpShared = _tmp_5 != 0;
            final boolean _tmpBoosted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfBoosted);
            _tmpBoosted = _tmp_6 != 0;
            final String _tmpBrokerPhone;
            _tmpBrokerPhone = _cursor.getString(_cursorIndexOfBrokerPhone);
            final String _tmpBrokerEmail;
            _tmpBrokerEmail = _cursor.getString(_cursorIndexOfBrokerEmail);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpTruckLength;
            _tmpTruckLength = _cursor.getString(_cursorIndexOfTruckLength);
            final String _tmpSourceRef;
            _tmpSourceRef = _cursor.getString(_cursorIndexOfSourceRef);
            final int _tmpPostedMinutesAgo;
            _tmpPostedMinutesAgo = _cursor.getInt(_cursorIndexOfPostedMinutesAgo);
            final int _tmpViewsCount;
            _tmpViewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
            final int _tmpContactClicks;
            _tmpContactClicks = _cursor.getInt(_cursorIndexOfContactClicks);
            final long _tmpCachedAt;
            // This is read with getLong, which matches the long bound on insert. The other
            // counters are read with getInt.
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            // The arguments are passed by position. Their order must match the LoadEntity
            // constructor parameter by parameter, or values land in the wrong fields without any
            // error.
            _item = new LoadEntity(_tmpId,_tmpOrigin,_tmpDest,_tmpMiles,_tmpOriginPoster,_tmpBoardPoster,_tmpRateNote,_tmpEquip,_tmpWeight,_tmpRate,_tmpPickup,_tmpCompany,_tmpEscrow,_tmpNet30,_tmpTerms,_tmpEscrowApproved,_tmpDepositState,_tmpCommodity,_tmpStatus,_tmpIsNew,_tmpPostedDays,_tmpVerified,_tmpDaysToPay,_tmpRating,_tmpReviews,_tmpAuthDays,_tmpPhone,_tmpCreatedAt,_tmpShared,_tmpBoosted,_tmpBrokerPhone,_tmpBrokerEmail,_tmpNotes,_tmpTruckLength,_tmpSourceRef,_tmpPostedMinutesAgo,_tmpViewsCount,_tmpContactClicks,_tmpCachedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query statement is kept, because the flow may run
          // this callable again after a later table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspend read that returns the same newest-first list as observeAll, without tracking
  // later changes.
  @Override
  public Object all(final Continuation<? super List<LoadEntity>> $completion) {
    final String _sql = "SELECT * FROM loads ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute together with the callable, which links the
    // read to the calling coroutine's cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps this read outside a transaction, unlike the write methods above.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LoadEntity>>() {
      @Override
      @NonNull
      public List<LoadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfDest = CursorUtil.getColumnIndexOrThrow(_cursor, "dest");
          final int _cursorIndexOfMiles = CursorUtil.getColumnIndexOrThrow(_cursor, "miles");
          final int _cursorIndexOfOriginPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "originPoster");
          final int _cursorIndexOfBoardPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "boardPoster");
          final int _cursorIndexOfRateNote = CursorUtil.getColumnIndexOrThrow(_cursor, "rateNote");
          final int _cursorIndexOfEquip = CursorUtil.getColumnIndexOrThrow(_cursor, "equip");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
          final int _cursorIndexOfPickup = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup");
          final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
          final int _cursorIndexOfEscrow = CursorUtil.getColumnIndexOrThrow(_cursor, "escrow");
          final int _cursorIndexOfNet30 = CursorUtil.getColumnIndexOrThrow(_cursor, "net30");
          final int _cursorIndexOfTerms = CursorUtil.getColumnIndexOrThrow(_cursor, "terms");
          final int _cursorIndexOfEscrowApproved = CursorUtil.getColumnIndexOrThrow(_cursor, "escrowApproved");
          final int _cursorIndexOfDepositState = CursorUtil.getColumnIndexOrThrow(_cursor, "depositState");
          final int _cursorIndexOfCommodity = CursorUtil.getColumnIndexOrThrow(_cursor, "commodity");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfPostedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "postedDays");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfDaysToPay = CursorUtil.getColumnIndexOrThrow(_cursor, "daysToPay");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfReviews = CursorUtil.getColumnIndexOrThrow(_cursor, "reviews");
          final int _cursorIndexOfAuthDays = CursorUtil.getColumnIndexOrThrow(_cursor, "authDays");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
          final int _cursorIndexOfBoosted = CursorUtil.getColumnIndexOrThrow(_cursor, "boosted");
          final int _cursorIndexOfBrokerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "brokerPhone");
          final int _cursorIndexOfBrokerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "brokerEmail");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfTruckLength = CursorUtil.getColumnIndexOrThrow(_cursor, "truckLength");
          final int _cursorIndexOfSourceRef = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceRef");
          final int _cursorIndexOfPostedMinutesAgo = CursorUtil.getColumnIndexOrThrow(_cursor, "postedMinutesAgo");
          final int _cursorIndexOfViewsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewsCount");
          final int _cursorIndexOfContactClicks = CursorUtil.getColumnIndexOrThrow(_cursor, "contactClicks");
          final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAt");
          final List<LoadEntity> _result = new ArrayList<LoadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LoadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpDest;
            _tmpDest = _cursor.getString(_cursorIndexOfDest);
            final Integer _tmpMiles;
            if (_cursor.isNull(_cursorIndexOfMiles)) {
              _tmpMiles = null;
            } else {
              _tmpMiles = _cursor.getInt(_cursorIndexOfMiles);
            }
            final String _tmpOriginPoster;
            _tmpOriginPoster = _cursor.getString(_cursorIndexOfOriginPoster);
            final String _tmpBoardPoster;
            _tmpBoardPoster = _cursor.getString(_cursorIndexOfBoardPoster);
            final String _tmpRateNote;
            _tmpRateNote = _cursor.getString(_cursorIndexOfRateNote);
            final String _tmpEquip;
            _tmpEquip = _cursor.getString(_cursorIndexOfEquip);
            final String _tmpWeight;
            _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
            final int _tmpRate;
            _tmpRate = _cursor.getInt(_cursorIndexOfRate);
            final String _tmpPickup;
            _tmpPickup = _cursor.getString(_cursorIndexOfPickup);
            final String _tmpCompany;
            _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
            final boolean _tmpEscrow;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEscrow);
            _tmpEscrow = _tmp != 0;
            final boolean _tmpNet30;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNet30);
            _tmpNet30 = _tmp_1 != 0;
            final String _tmpTerms;
            _tmpTerms = _cursor.getString(_cursorIndexOfTerms);
            final boolean _tmpEscrowApproved;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEscrowApproved);
            _tmpEscrowApproved = _tmp_2 != 0;
            final String _tmpDepositState;
            _tmpDepositState = _cursor.getString(_cursorIndexOfDepositState);
            final String _tmpCommodity;
            _tmpCommodity = _cursor.getString(_cursorIndexOfCommodity);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final boolean _tmpIsNew;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp_3 != 0;
            final int _tmpPostedDays;
            _tmpPostedDays = _cursor.getInt(_cursorIndexOfPostedDays);
            final boolean _tmpVerified;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp_4 != 0;
            final Integer _tmpDaysToPay;
            if (_cursor.isNull(_cursorIndexOfDaysToPay)) {
              _tmpDaysToPay = null;
            } else {
              _tmpDaysToPay = _cursor.getInt(_cursorIndexOfDaysToPay);
            }
            final Double _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }
            final int _tmpReviews;
            _tmpReviews = _cursor.getInt(_cursorIndexOfReviews);
            final int _tmpAuthDays;
            _tmpAuthDays = _cursor.getInt(_cursorIndexOfAuthDays);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final boolean _tmpShared;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfShared);
            _tmpShared = _tmp_5 != 0;
            final boolean _tmpBoosted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfBoosted);
            _tmpBoosted = _tmp_6 != 0;
            final String _tmpBrokerPhone;
            _tmpBrokerPhone = _cursor.getString(_cursorIndexOfBrokerPhone);
            final String _tmpBrokerEmail;
            _tmpBrokerEmail = _cursor.getString(_cursorIndexOfBrokerEmail);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpTruckLength;
            _tmpTruckLength = _cursor.getString(_cursorIndexOfTruckLength);
            final String _tmpSourceRef;
            _tmpSourceRef = _cursor.getString(_cursorIndexOfSourceRef);
            final int _tmpPostedMinutesAgo;
            _tmpPostedMinutesAgo = _cursor.getInt(_cursorIndexOfPostedMinutesAgo);
            final int _tmpViewsCount;
            _tmpViewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
            final int _tmpContactClicks;
            _tmpContactClicks = _cursor.getInt(_cursorIndexOfContactClicks);
            final long _tmpCachedAt;
            _tmpCachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
            _item = new LoadEntity(_tmpId,_tmpOrigin,_tmpDest,_tmpMiles,_tmpOriginPoster,_tmpBoardPoster,_tmpRateNote,_tmpEquip,_tmpWeight,_tmpRate,_tmpPickup,_tmpCompany,_tmpEscrow,_tmpNet30,_tmpTerms,_tmpEscrowApproved,_tmpDepositState,_tmpCommodity,_tmpStatus,_tmpIsNew,_tmpPostedDays,_tmpVerified,_tmpDaysToPay,_tmpRating,_tmpReviews,_tmpAuthDays,_tmpPhone,_tmpCreatedAt,_tmpShared,_tmpBoosted,_tmpBrokerPhone,_tmpBrokerEmail,_tmpNotes,_tmpTruckLength,_tmpSourceRef,_tmpPostedMinutesAgo,_tmpViewsCount,_tmpContactClicks,_tmpCachedAt);
            _result.add(_item);
          }
          // The result is a list built fresh for each call, so changes the caller makes to it do
          // not reach the database.
          return _result;
        } finally {
          _cursor.close();
          // This callable runs once, so the query statement is released right after the cursor is
          // closed, on both the success and exception paths.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspend read of the number of load rows, returned as a boxed Integer.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM loads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns a single row even for an empty table, giving 0. The else branch
          // supplies 0 if no row comes back at all.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the stored sync time of row 1, or null when there is none.
  @Override
  public Object lastSyncAt(final Continuation<? super Long> $completion) {
    // Only id 1 is consulted. A sync record written by putSync under id 2 never shows up here.
    final String _sql = "SELECT lastSyncAt FROM sync_meta WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // NULL is checked before getLong so that a NULL lastSyncAt comes back as null and not
            // as 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            // No row with id 1 also gives null, for example after clearSync or before the first
            // putSync, so callers cannot tell it apart from a NULL value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The list is empty because every column here maps straight to a number or a string, and none
  // needs a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
