/*
 * Stores beacon regions in the beacon_regions table, each row tied to an order through order_id,
 * and reads them back as plain lists or joined to the orders table. The write methods (insertAll,
 * delete, deleteAll) block on the caller's thread and run inside a transaction. getAll,
 * getBeaconRegionsForOrder and getOrderAndBeaconRegions return LiveData whose query runs again
 * whenever the database's invalidation tracker reports a change to the tables it watches.
 * getOrderAndBeaconRegions rebuilds each Order from its own and embedded columns, then attaches
 * the regions that __fetchRelationshipBeaconRegionsForOrders loads with batched IN queries. All
 * methods share one RoomConverters instance, which maps UUIDs, timestamps, input types and pickup
 * configs to and from their stored strings.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.common.InputType;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.threeten.bp.Instant;

/**
 * Implements BeaconRegionDao over the RoomDatabase passed to the constructor. Every statement,
 * transaction and LiveData refresh goes through that one database, which must hold both the
 * beacon_regions and orders tables read here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BeaconRegionDao_Impl implements BeaconRegionDao {
  // Database that every statement runs against. It also supplies the transactions and the
  // invalidation tracker that re-runs the LiveData queries.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAll call. It binds each entity in turn
  // into the same INSERT statement.
  private final EntityInsertionAdapter<BeaconRegion> __insertionAdapterOfBeaconRegion;

  // Matches rows by id alone. No other field of the BeaconRegion passed to delete affects which
  // row is removed.
  private final EntityDeletionOrUpdateAdapter<BeaconRegion> __deletionAdapterOfBeaconRegion;

  // Single reusable DELETE statement. Each use must acquire it and later release it, as deleteAll
  // does, so the next call can acquire it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Converter instance owned by this DAO and used by binding and by all the readers. It is
  // constructed here rather than requested from the database.
  private final RoomConverters __roomConverters = new RoomConverters();

  // Creates the two entity adapters and the shared statement. Each of them keeps the database
  // reference and compiles its SQL when it is first acquired, not here.
  @SuppressWarnings("deprecation")
  public BeaconRegionDao_Impl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfBeaconRegion = new EntityInsertionAdapter<BeaconRegion>(database) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes on a unique or primary key replaces the
        // existing row instead of failing. The id goes through nullif(?, 0): an entity whose id is
        // still 0 is written with a NULL id, which lets SQLite assign one if id is an integer
        // primary key. A nonzero id such as 12 is stored as given, so it overwrites any row that
        // already has id 12.
        return "INSERT OR REPLACE INTO `beacon_regions` (`uuid`,`major`,`minor`,`order_id`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // The UUID is stored as its string form through the converter. A null result is bound as
        // SQL NULL, so bindString never receives null.
        final String _tmp = __roomConverters.uuidToString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // major and minor are nullable Integers. A missing value becomes NULL in the row, and a
        // present one is widened to a long for binding.
        if (value.getMajor() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getMajor());
        }
        if (value.getMinor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMinor());
        }
        // order_id is bound directly, with no null check, unlike the three columns above.
        stmt.bindLong(4, value.getOrderId());
        // The id goes to the fifth placeholder, the one wrapped in nullif, so a 0 here is stored
        // as NULL and never as 0.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__deletionAdapterOfBeaconRegion = new EntityDeletionOrUpdateAdapter<BeaconRegion>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `beacon_regions` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // Only the id is bound. A BeaconRegion whose id is still 0, for example one that was never
        // read back after insertion, matches no row unless a row with id 0 exists.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this removes the regions of every order at once.
        final String _query = "DELETE FROM beacon_regions";
        return _query;
      }
    };
  }

  // Reports no converter classes for the database to provide, because __roomConverters is
  // constructed directly in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts every region in one transaction. If any insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls back all rows written during this call. An empty array just
  // commits an empty transaction.
  @Override
  public void insertAll(final BeaconRegion... beaconRegions) {
    // Room check that throws if this thread is inside a suspending coroutine transaction, which
    // this blocking call must not run within.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeaconRegion.insert(beaconRegions);
      // Marking the transaction successful is what makes endTransaction commit. Without this line,
      // the finally block would roll back every insert.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id matches the argument inside its own transaction. handle returns the
  // number of rows affected, but the count is discarded, so a region with no stored row passes
  // silently.
  @Override
  public void delete(final BeaconRegion beaconRegion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBeaconRegion.handle(beaconRegion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction begins and released in the finally block
  // after it ends. This returns it to the shared statement even when the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is ignored, so running this on an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns one OrderAndBeaconRegions for each row of orders, in cursor order, holding the rebuilt
  // Order and the list of its regions. The LiveData watches both tables, so a change to either
  // re-runs the whole read. The true flag runs the callable inside a transaction, so the orders
  // scan and the region lookup see the same data.
  @Override
  public LiveData<List<OrderAndBeaconRegions>> getOrderAndBeaconRegions() {
    final String _sql = "SELECT * FROM orders";
    // The query takes no arguments. The same pooled statement serves every re-run and is released
    // only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"beacon_regions","orders"}, true, new Callable<List<OrderAndBeaconRegions>>() {
      @Override
      public List<OrderAndBeaconRegions> call() throws Exception {
        // The transaction covers both the orders scan and the batched region queries. It commits
        // only when setTransactionSuccessful is reached at the end.
        __db.beginTransaction();
        try {
          // Passing true lets DBUtil copy the result into memory when it is too large for one
          // cursor window, so both passes below can walk the same rows.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column indexes are looked up by name once, before any row is read.
            // getColumnIndexOrThrow fails the whole query if a name listed here is missing from
            // orders. Embedded objects are stored under prefixed names such as pickup_window_,
            // site_ and customer_.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfArrivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivedAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfRedeemedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "redeemedAt");
            final int _cursorIndexOfCustomerState = CursorUtil.getColumnIndexOrThrow(_cursor, "customerState");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfDisplayDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "displayDetail");
            final int _cursorIndexOfPartnerIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifier");
            final int _cursorIndexOfPartnerIdentifierForCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifierForCustomer");
            final int _cursorIndexOfPartnerIdentifierForCrew = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifierForCrew");
            final int _cursorIndexOfRedemptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "redemptionCode");
            final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
            final int _cursorIndexOfPickupType = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupType");
            final int _cursorIndexOfCustomerRatingValue = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingValue");
            final int _cursorIndexOfCustomerRatingComments = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingComments");
            final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
            final int _cursorIndexOfAlwaysShowVehicleInfoFields = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShowVehicleInfoFields");
            final int _cursorIndexOfCustomerNameEditingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameEditingEnabled");
            final int _cursorIndexOfPickupTypeSelectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupTypeSelectionEnabled");
            final int _cursorIndexOfRequireVehicleInfoIfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "requireVehicleInfoIfVisible");
            final int _cursorIndexOfCurbsideLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "curbsideLocalizedString");
            final int _cursorIndexOfPickupLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupLocalizedString");
            final int _cursorIndexOfLocationTrackingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTrackingEnabled");
            final int _cursorIndexOfProjectAccentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "projectAccentColor");
            final int _cursorIndexOfProjectAccentTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "projectAccentTextColor");
            final int _cursorIndexOfSpotIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifier");
            final int _cursorIndexOfSpotIdentifierEntryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifierEntryEnabled");
            final int _cursorIndexOfSpotIdentifierInputType = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifierInputType");
            final int _cursorIndexOfWrongSiteDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteDetectionEnabled");
            final int _cursorIndexOfDistanceFilteringDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceFilteringDisabled");
            final int _cursorIndexOfWrongSiteSearchRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteSearchRadius");
            // The pickup window is stored flat as two prefixed columns, which are read back into a
            // PickupWindow further down.
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_end");
            // From here the site_ columns begin. The _1 suffixes keep them apart from order
            // columns with the same base name, such as id and partnerIdentifier.
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "site_name");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "site_phone");
            final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_streetAddress");
            final int _cursorIndexOfFullAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_fullAddress");
            final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "site_locality");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "site_region");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "site_country");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "site_postalCode");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_longitude");
            final int _cursorIndexOfCoverPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_coverPhotoUrl");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_iconUrl");
            final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "site_instructions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "site_description");
            final int _cursorIndexOfPartnerIdentifier_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_partnerIdentifier");
            final int _cursorIndexOfWrongSiteArrivalRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_wrongSiteArrivalRadius");
            final int _cursorIndexOfOperationalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "site_operationalStatus");
            final int _cursorIndexOfPrearrivalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "site_prearrivalSeconds");
            final int _cursorIndexOfPickupConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "site_pickupConfig");
            // The geofence is nested inside the site, so its columns carry the combined
            // site_geofence_ prefix.
            final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_latitude");
            final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_longitude");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_radius");
            // Customer details are embedded under the customer_ prefix, separate from the plain
            // customerId column above.
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
            final int _cursorIndexOfPhone_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
            final int _cursorIndexOfCarType = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carType");
            final int _cursorIndexOfCarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carColor");
            final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_licensePlate");
            // Maps each order id to the list its beacon regions will be added to. LongSparseArray
            // keys are primitive longs, so the ids are not boxed.
            final LongSparseArray<ArrayList<BeaconRegion>> _collectionBeaconRegions = new LongSparseArray<ArrayList<BeaconRegion>>();
            // First pass: registers every order id with an empty list. A repeated id reuses the
            // list already stored, so its regions are loaded only once.
            while(_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<BeaconRegion> _tmpBeaconRegionsCollection = _collectionBeaconRegions.get(_tmpKey);
              if (_tmpBeaconRegionsCollection == null) {
                _tmpBeaconRegionsCollection = new ArrayList<BeaconRegion>();
                _collectionBeaconRegions.put(_tmpKey, _tmpBeaconRegionsCollection);
              }
            }
            // Rewinds to before the first row so that moveToNext in the second loop starts at row
            // 0. Without it, the second pass would see no rows at all.
            _cursor.moveToPosition(-1);
            // Fills the lists in the map in place, and the second pass then picks them up by id.
            // For example, orders 3 and 7 with region rows whose order_id values are 3, 3 and 7
            // end up with lists of sizes 2 and 1.
            __fetchRelationshipBeaconRegionsForOrders(_collectionBeaconRegions);
            // Sized to the row count, because each order row yields exactly one result entry.
            final List<OrderAndBeaconRegions> _result = new ArrayList<OrderAndBeaconRegions>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Order _item;
              final boolean _tmpIsNull;
              // The Order is null only when every one of its columns, embedded ones included, is
              // NULL. A single non-null column is enough for a full Order to be built.
              _tmpIsNull = _cursor.isNull(_cursorIndexOfId)
                  && _cursor.isNull(_cursorIndexOfType)
                  && _cursor.isNull(_cursorIndexOfCreatedAt)
                  && _cursor.isNull(_cursorIndexOfArrivedAt)
                  && _cursor.isNull(_cursorIndexOfUpdatedAt)
                  && _cursor.isNull(_cursorIndexOfRedeemedAt)
                  && _cursor.isNull(_cursorIndexOfCustomerState)
                  && _cursor.isNull(_cursorIndexOfState)
                  && _cursor.isNull(_cursorIndexOfEtaAt)
                  && _cursor.isNull(_cursorIndexOfDisplayName)
                  && _cursor.isNull(_cursorIndexOfDisplayDetail)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifier)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifierForCustomer)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifierForCrew)
                  && _cursor.isNull(_cursorIndexOfRedemptionCode)
                  && _cursor.isNull(_cursorIndexOfCustomerId)
                  && _cursor.isNull(_cursorIndexOfPickupType)
                  && _cursor.isNull(_cursorIndexOfCustomerRatingValue)
                  && _cursor.isNull(_cursorIndexOfCustomerRatingComments)
                  && _cursor.isNull(_cursorIndexOfPushToken)
                  && _cursor.isNull(_cursorIndexOfAlwaysShowVehicleInfoFields)
                  && _cursor.isNull(_cursorIndexOfCustomerNameEditingEnabled)
                  && _cursor.isNull(_cursorIndexOfPickupTypeSelectionEnabled)
                  && _cursor.isNull(_cursorIndexOfRequireVehicleInfoIfVisible)
                  && _cursor.isNull(_cursorIndexOfCurbsideLocalizedString)
                  && _cursor.isNull(_cursorIndexOfPickupLocalizedString)
                  && _cursor.isNull(_cursorIndexOfLocationTrackingEnabled)
                  && _cursor.isNull(_cursorIndexOfProjectAccentColor)
                  && _cursor.isNull(_cursorIndexOfProjectAccentTextColor)
                  && _cursor.isNull(_cursorIndexOfSpotIdentifier)
                  && _cursor.isNull(_cursorIndexOfSpotIdentifierEntryEnabled)
                  && _cursor.isNull(_cursorIndexOfSpotIdentifierInputType)
                  && _cursor.isNull(_cursorIndexOfWrongSiteDetectionEnabled)
                  && _cursor.isNull(_cursorIndexOfDistanceFilteringDisabled)
                  && _cursor.isNull(_cursorIndexOfWrongSiteSearchRadius)
                  && _cursor.isNull(_cursorIndexOfStart)
                  && _cursor.isNull(_cursorIndexOfEnd)
                  && _cursor.isNull(_cursorIndexOfId_1)
                  && _cursor.isNull(_cursorIndexOfName)
                  && _cursor.isNull(_cursorIndexOfPhone)
                  && _cursor.isNull(_cursorIndexOfStreetAddress)
                  && _cursor.isNull(_cursorIndexOfFullAddress)
                  && _cursor.isNull(_cursorIndexOfLocality)
                  && _cursor.isNull(_cursorIndexOfRegion)
                  && _cursor.isNull(_cursorIndexOfCountry)
                  && _cursor.isNull(_cursorIndexOfPostalCode)
                  && _cursor.isNull(_cursorIndexOfLatitude)
                  && _cursor.isNull(_cursorIndexOfLongitude)
                  && _cursor.isNull(_cursorIndexOfCoverPhotoUrl)
                  && _cursor.isNull(_cursorIndexOfIconUrl)
                  && _cursor.isNull(_cursorIndexOfInstructions)
                  && _cursor.isNull(_cursorIndexOfDescription)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifier_1)
                  && _cursor.isNull(_cursorIndexOfWrongSiteArrivalRadius)
                  && _cursor.isNull(_cursorIndexOfOperationalStatus)
                  && _cursor.isNull(_cursorIndexOfPrearrivalSeconds)
                  && _cursor.isNull(_cursorIndexOfPickupConfig)
                  && _cursor.isNull(_cursorIndexOfLatitude_1)
                  && _cursor.isNull(_cursorIndexOfLongitude_1)
                  && _cursor.isNull(_cursorIndexOfRadius)
                  && _cursor.isNull(_cursorIndexOfName_1)
                  && _cursor.isNull(_cursorIndexOfPhone_1)
                  && _cursor.isNull(_cursorIndexOfCarType)
                  && _cursor.isNull(_cursorIndexOfCarColor)
                  && _cursor.isNull(_cursorIndexOfLicensePlate);
              if (_tmpIsNull) {
                _item = null;
              } else {
                final int _tmpId;
                // The id is read here as an int, while the relation map was keyed with getLong on
                // the same column.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                // Timestamps are stored as strings. The null check keeps getString away from NULL,
                // and toInstant decides what a null string becomes. createdAt, arrivedAt,
                // updatedAt, redeemedAt and etaAt all follow this pattern.
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
                }
                final Instant _tmpCreatedAt;
                _tmpCreatedAt = __roomConverters.toInstant(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfArrivedAt)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getString(_cursorIndexOfArrivedAt);
                }
                final Instant _tmpArrivedAt;
                _tmpArrivedAt = __roomConverters.toInstant(_tmp_1);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getString(_cursorIndexOfUpdatedAt);
                }
                final Instant _tmpUpdatedAt;
                _tmpUpdatedAt = __roomConverters.toInstant(_tmp_2);
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfRedeemedAt)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfRedeemedAt);
                }
                final Instant _tmpRedeemedAt;
                _tmpRedeemedAt = __roomConverters.toInstant(_tmp_3);
                final String _tmpCustomerState;
                if (_cursor.isNull(_cursorIndexOfCustomerState)) {
                  _tmpCustomerState = null;
                } else {
                  _tmpCustomerState = _cursor.getString(_cursorIndexOfCustomerState);
                }
                final String _tmpState;
                if (_cursor.isNull(_cursorIndexOfState)) {
                  _tmpState = null;
                } else {
                  _tmpState = _cursor.getString(_cursorIndexOfState);
                }
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getString(_cursorIndexOfEtaAt);
                }
                final Instant _tmpEtaAt;
                _tmpEtaAt = __roomConverters.toInstant(_tmp_4);
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                  _tmpDisplayName = null;
                } else {
                  _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                final String _tmpDisplayDetail;
                if (_cursor.isNull(_cursorIndexOfDisplayDetail)) {
                  _tmpDisplayDetail = null;
                } else {
                  _tmpDisplayDetail = _cursor.getString(_cursorIndexOfDisplayDetail);
                }
                final String _tmpPartnerIdentifier;
                if (_cursor.isNull(_cursorIndexOfPartnerIdentifier)) {
                  _tmpPartnerIdentifier = null;
                } else {
                  _tmpPartnerIdentifier = _cursor.getString(_cursorIndexOfPartnerIdentifier);
                }
                final String _tmpPartnerIdentifierForCustomer;
                if (_cursor.isNull(_cursorIndexOfPartnerIdentifierForCustomer)) {
                  _tmpPartnerIdentifierForCustomer = null;
                } else {
                  _tmpPartnerIdentifierForCustomer = _cursor.getString(_cursorIndexOfPartnerIdentifierForCustomer);
                }
                final String _tmpPartnerIdentifierForCrew;
                if (_cursor.isNull(_cursorIndexOfPartnerIdentifierForCrew)) {
                  _tmpPartnerIdentifierForCrew = null;
                } else {
                  _tmpPartnerIdentifierForCrew = _cursor.getString(_cursorIndexOfPartnerIdentifierForCrew);
                }
                final String _tmpRedemptionCode;
                if (_cursor.isNull(_cursorIndexOfRedemptionCode)) {
                  _tmpRedemptionCode = null;
                } else {
                  _tmpRedemptionCode = _cursor.getString(_cursorIndexOfRedemptionCode);
                }
                final String _tmpCustomerId;
                if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                  _tmpCustomerId = null;
                } else {
                  _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
                }
                final String _tmpPickupType;
                if (_cursor.isNull(_cursorIndexOfPickupType)) {
                  _tmpPickupType = null;
                } else {
                  _tmpPickupType = _cursor.getString(_cursorIndexOfPickupType);
                }
                // The rating is nullable, so NULL stays null instead of being read as 0.
                final Integer _tmpCustomerRatingValue;
                if (_cursor.isNull(_cursorIndexOfCustomerRatingValue)) {
                  _tmpCustomerRatingValue = null;
                } else {
                  _tmpCustomerRatingValue = _cursor.getInt(_cursorIndexOfCustomerRatingValue);
                }
                final String _tmpCustomerRatingComments;
                if (_cursor.isNull(_cursorIndexOfCustomerRatingComments)) {
                  _tmpCustomerRatingComments = null;
                } else {
                  _tmpCustomerRatingComments = _cursor.getString(_cursorIndexOfCustomerRatingComments);
                }
                final String _tmpPushToken;
                if (_cursor.isNull(_cursorIndexOfPushToken)) {
                  _tmpPushToken = null;
                } else {
                  _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
                }
                // Flags are stored as integers: any nonzero value reads as true and 0 as false.
                // None of these flag columns is checked for NULL before getInt.
                final boolean _tmpAlwaysShowVehicleInfoFields;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfAlwaysShowVehicleInfoFields);
                _tmpAlwaysShowVehicleInfoFields = _tmp_5 != 0;
                final boolean _tmpCustomerNameEditingEnabled;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfCustomerNameEditingEnabled);
                _tmpCustomerNameEditingEnabled = _tmp_6 != 0;
                final boolean _tmpPickupTypeSelectionEnabled;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfPickupTypeSelectionEnabled);
                _tmpPickupTypeSelectionEnabled = _tmp_7 != 0;
                final boolean _tmpRequireVehicleInfoIfVisible;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfRequireVehicleInfoIfVisible);
                _tmpRequireVehicleInfoIfVisible = _tmp_8 != 0;
                final String _tmpCurbsideLocalizedString;
                if (_cursor.isNull(_cursorIndexOfCurbsideLocalizedString)) {
                  _tmpCurbsideLocalizedString = null;
                } else {
                  _tmpCurbsideLocalizedString = _cursor.getString(_cursorIndexOfCurbsideLocalizedString);
                }
                final String _tmpPickupLocalizedString;
                if (_cursor.isNull(_cursorIndexOfPickupLocalizedString)) {
                  _tmpPickupLocalizedString = null;
                } else {
                  _tmpPickupLocalizedString = _cursor.getString(_cursorIndexOfPickupLocalizedString);
                }
                final boolean _tmpLocationTrackingEnabled;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfLocationTrackingEnabled);
                _tmpLocationTrackingEnabled = _tmp_9 != 0;
                final String _tmpProjectAccentColor;
                if (_cursor.isNull(_cursorIndexOfProjectAccentColor)) {
                  _tmpProjectAccentColor = null;
                } else {
                  _tmpProjectAccentColor = _cursor.getString(_cursorIndexOfProjectAccentColor);
                }
                final String _tmpProjectAccentTextColor;
                if (_cursor.isNull(_cursorIndexOfProjectAccentTextColor)) {
                  _tmpProjectAccentTextColor = null;
                } else {
                  _tmpProjectAccentTextColor = _cursor.getString(_cursorIndexOfProjectAccentTextColor);
                }
                final String _tmpSpotIdentifier;
                if (_cursor.isNull(_cursorIndexOfSpotIdentifier)) {
                  _tmpSpotIdentifier = null;
                } else {
                  _tmpSpotIdentifier = _cursor.getString(_cursorIndexOfSpotIdentifier);
                }
                final boolean _tmpSpotIdentifierEntryEnabled;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfSpotIdentifierEntryEnabled);
                _tmpSpotIdentifierEntryEnabled = _tmp_10 != 0;
                // The input type is stored as a string and rebuilt by the converter, with NULL
                // passed to it as a null string.
                final InputType _tmpSpotIdentifierInputType;
                final String _tmp_11;
                if (_cursor.isNull(_cursorIndexOfSpotIdentifierInputType)) {
                  _tmp_11 = null;
                } else {
                  _tmp_11 = _cursor.getString(_cursorIndexOfSpotIdentifierInputType);
                }
                _tmpSpotIdentifierInputType = __roomConverters.toInputType(_tmp_11);
                final boolean _tmpWrongSiteDetectionEnabled;
                final int _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfWrongSiteDetectionEnabled);
                _tmpWrongSiteDetectionEnabled = _tmp_12 != 0;
                final boolean _tmpDistanceFilteringDisabled;
                final int _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfDistanceFilteringDisabled);
                _tmpDistanceFilteringDisabled = _tmp_13 != 0;
                // Read as a primitive double with no null check.
                final double _tmpWrongSiteSearchRadius;
                _tmpWrongSiteSearchRadius = _cursor.getDouble(_cursorIndexOfWrongSiteSearchRadius);
                final PickupWindow _tmpPickupWindow;
                // The window is null only when both start and end are NULL. If just one is
                // present, the window is still built, and the missing side goes through toInstant
                // as a null string.
                if (_cursor.isNull(_cursorIndexOfStart) && _cursor.isNull(_cursorIndexOfEnd)) {
                  _tmpPickupWindow = null;
                } else {
                  final String _tmp_14;
                  if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp_14 = null;
                  } else {
                    _tmp_14 = _cursor.getString(_cursorIndexOfStart);
                  }
                  final Instant _tmpStart;
                  _tmpStart = __roomConverters.toInstant(_tmp_14);
                  final String _tmp_15;
                  if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_15 = null;
                  } else {
                    _tmp_15 = _cursor.getString(_cursorIndexOfEnd);
                  }
                  final Instant _tmpEnd;
                  _tmpEnd = __roomConverters.toInstant(_tmp_15);
                  _tmpPickupWindow = new PickupWindow(_tmpStart,_tmpEnd);
                }
                final Site _tmpSite;
                final boolean _tmpIsNull_1;
                // Same all-NULL rule as for the order, applied only to the site_ columns including
                // the geofence. An order can therefore carry a null site while still being built
                // itself.
                _tmpIsNull_1 = _cursor.isNull(_cursorIndexOfId_1)
                    && _cursor.isNull(_cursorIndexOfName)
                    && _cursor.isNull(_cursorIndexOfPhone)
                    && _cursor.isNull(_cursorIndexOfStreetAddress)
                    && _cursor.isNull(_cursorIndexOfFullAddress)
                    && _cursor.isNull(_cursorIndexOfLocality)
                    && _cursor.isNull(_cursorIndexOfRegion)
                    && _cursor.isNull(_cursorIndexOfCountry)
                    && _cursor.isNull(_cursorIndexOfPostalCode)
                    && _cursor.isNull(_cursorIndexOfLatitude)
                    && _cursor.isNull(_cursorIndexOfLongitude)
                    && _cursor.isNull(_cursorIndexOfCoverPhotoUrl)
                    && _cursor.isNull(_cursorIndexOfIconUrl)
                    && _cursor.isNull(_cursorIndexOfInstructions)
                    && _cursor.isNull(_cursorIndexOfDescription)
                    && _cursor.isNull(_cursorIndexOfPartnerIdentifier_1)
                    && _cursor.isNull(_cursorIndexOfWrongSiteArrivalRadius)
                    && _cursor.isNull(_cursorIndexOfOperationalStatus)
                    && _cursor.isNull(_cursorIndexOfPrearrivalSeconds)
                    && _cursor.isNull(_cursorIndexOfPickupConfig)
                    && _cursor.isNull(_cursorIndexOfLatitude_1)
                    && _cursor.isNull(_cursorIndexOfLongitude_1)
                    && _cursor.isNull(_cursorIndexOfRadius);
                if (_tmpIsNull_1) {
                  _tmpSite = null;
                } else {
                  final int _tmpId_1;
                  _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
                  final String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                  } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                  }
                  final String _tmpPhone;
                  if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _tmpPhone = null;
                  } else {
                    _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                  }
                  final String _tmpStreetAddress;
                  if (_cursor.isNull(_cursorIndexOfStreetAddress)) {
                    _tmpStreetAddress = null;
                  } else {
                    _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
                  }
                  final String _tmpFullAddress;
                  if (_cursor.isNull(_cursorIndexOfFullAddress)) {
                    _tmpFullAddress = null;
                  } else {
                    _tmpFullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                  }
                  final String _tmpLocality;
                  if (_cursor.isNull(_cursorIndexOfLocality)) {
                    _tmpLocality = null;
                  } else {
                    _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                  }
                  final String _tmpRegion;
                  if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpRegion = null;
                  } else {
                    _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                  }
                  final String _tmpCountry;
                  if (_cursor.isNull(_cursorIndexOfCountry)) {
                    _tmpCountry = null;
                  } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                  }
                  final String _tmpPostalCode;
                  if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                    _tmpPostalCode = null;
                  } else {
                    _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                  }
                  // The site's latitude and longitude are read as strings, unlike the geofence
                  // coordinates below, which are read as doubles.
                  final String _tmpLatitude;
                  if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                  } else {
                    _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                  }
                  final String _tmpLongitude;
                  if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                  } else {
                    _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                  }
                  final String _tmpCoverPhotoUrl;
                  if (_cursor.isNull(_cursorIndexOfCoverPhotoUrl)) {
                    _tmpCoverPhotoUrl = null;
                  } else {
                    _tmpCoverPhotoUrl = _cursor.getString(_cursorIndexOfCoverPhotoUrl);
                  }
                  final String _tmpIconUrl;
                  if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                    _tmpIconUrl = null;
                  } else {
                    _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                  }
                  final String _tmpInstructions;
                  if (_cursor.isNull(_cursorIndexOfInstructions)) {
                    _tmpInstructions = null;
                  } else {
                    _tmpInstructions = _cursor.getString(_cursorIndexOfInstructions);
                  }
                  final String _tmpDescription;
                  if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                  } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                  }
                  final String _tmpPartnerIdentifier_1;
                  if (_cursor.isNull(_cursorIndexOfPartnerIdentifier_1)) {
                    _tmpPartnerIdentifier_1 = null;
                  } else {
                    _tmpPartnerIdentifier_1 = _cursor.getString(_cursorIndexOfPartnerIdentifier_1);
                  }
                  final double _tmpWrongSiteArrivalRadius;
                  // The wrong-site arrival radius and, below, the prearrival seconds are
                  // primitives read with no null check.
                  _tmpWrongSiteArrivalRadius = _cursor.getDouble(_cursorIndexOfWrongSiteArrivalRadius);
                  final String _tmpOperationalStatus;
                  if (_cursor.isNull(_cursorIndexOfOperationalStatus)) {
                    _tmpOperationalStatus = null;
                  } else {
                    _tmpOperationalStatus = _cursor.getString(_cursorIndexOfOperationalStatus);
                  }
                  final int _tmpPrearrivalSeconds;
                  _tmpPrearrivalSeconds = _cursor.getInt(_cursorIndexOfPrearrivalSeconds);
                  final PickupConfig _tmpPickupConfig;
                  final String _tmp_16;
                  if (_cursor.isNull(_cursorIndexOfPickupConfig)) {
                    _tmp_16 = null;
                  } else {
                    _tmp_16 = _cursor.getString(_cursorIndexOfPickupConfig);
                  }
                  // PickupConfig is rebuilt from its stored string by the converter.
                  _tmpPickupConfig = __roomConverters.toPickupConfig(_tmp_16);
                  final CircularRegion _tmpGeofence;
                  // The geofence is null only when latitude, longitude and radius are all NULL.
                  // Otherwise all three are read as numbers with no further null checks, and the
                  // radius is narrowed to a float.
                  if (_cursor.isNull(_cursorIndexOfLatitude_1) && _cursor.isNull(_cursorIndexOfLongitude_1) && _cursor.isNull(_cursorIndexOfRadius)) {
                    _tmpGeofence = null;
                  } else {
                    final double _tmpLatitude_1;
                    _tmpLatitude_1 = _cursor.getDouble(_cursorIndexOfLatitude_1);
                    final double _tmpLongitude_1;
                    _tmpLongitude_1 = _cursor.getDouble(_cursorIndexOfLongitude_1);
                    final float _tmpRadius;
                    _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
                    _tmpGeofence = new CircularRegion(_tmpLatitude_1,_tmpLongitude_1,_tmpRadius);
                  }
                  // The argument order differs from the column order: the geofence comes after the
                  // partner identifier and before the wrong-site radius. Changes to the Site
                  // constructor must be mirrored in this call.
                  _tmpSite = new Site(_tmpId_1,_tmpName,_tmpPhone,_tmpStreetAddress,_tmpFullAddress,_tmpLocality,_tmpRegion,_tmpCountry,_tmpPostalCode,_tmpLatitude,_tmpLongitude,_tmpCoverPhotoUrl,_tmpIconUrl,_tmpInstructions,_tmpDescription,_tmpPartnerIdentifier_1,_tmpGeofence,_tmpWrongSiteArrivalRadius,_tmpOperationalStatus,_tmpPrearrivalSeconds,_tmpPickupConfig);
                }
                final CustomerInfo _tmpCustomerInfo;
                final boolean _tmpIsNull_2;
                // CustomerInfo is null only when all five customer_ columns are NULL. Otherwise
                // each field keeps its own null.
                _tmpIsNull_2 = _cursor.isNull(_cursorIndexOfName_1)
                    && _cursor.isNull(_cursorIndexOfPhone_1)
                    && _cursor.isNull(_cursorIndexOfCarType)
                    && _cursor.isNull(_cursorIndexOfCarColor)
                    && _cursor.isNull(_cursorIndexOfLicensePlate);
                if (_tmpIsNull_2) {
                  _tmpCustomerInfo = null;
                } else {
                  final String _tmpName_1;
                  if (_cursor.isNull(_cursorIndexOfName_1)) {
                    _tmpName_1 = null;
                  } else {
                    _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
                  }
                  final String _tmpPhone_1;
                  if (_cursor.isNull(_cursorIndexOfPhone_1)) {
                    _tmpPhone_1 = null;
                  } else {
                    _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone_1);
                  }
                  final String _tmpCarType;
                  if (_cursor.isNull(_cursorIndexOfCarType)) {
                    _tmpCarType = null;
                  } else {
                    _tmpCarType = _cursor.getString(_cursorIndexOfCarType);
                  }
                  final String _tmpCarColor;
                  if (_cursor.isNull(_cursorIndexOfCarColor)) {
                    _tmpCarColor = null;
                  } else {
                    _tmpCarColor = _cursor.getString(_cursorIndexOfCarColor);
                  }
                  final String _tmpLicensePlate;
                  if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
                    _tmpLicensePlate = null;
                  } else {
                    _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                  }
                  _tmpCustomerInfo = new CustomerInfo(_tmpName_1,_tmpPhone_1,_tmpCarType,_tmpCarColor,_tmpLicensePlate);
                }
                // Order's constructor takes the pickup window, site and customer info in between
                // its scalar fields, so this argument list must follow that constructor rather
                // than the column order.
                _item = new Order(_tmpId,_tmpType,_tmpCreatedAt,_tmpArrivedAt,_tmpUpdatedAt,_tmpRedeemedAt,_tmpCustomerState,_tmpState,_tmpEtaAt,_tmpDisplayName,_tmpDisplayDetail,_tmpPartnerIdentifier,_tmpPartnerIdentifierForCustomer,_tmpPartnerIdentifierForCrew,_tmpRedemptionCode,_tmpCustomerId,_tmpPickupWindow,_tmpPickupType,_tmpSite,_tmpCustomerInfo,_tmpCustomerRatingValue,_tmpCustomerRatingComments,_tmpPushToken,_tmpAlwaysShowVehicleInfoFields,_tmpCustomerNameEditingEnabled,_tmpPickupTypeSelectionEnabled,_tmpRequireVehicleInfoIfVisible,_tmpCurbsideLocalizedString,_tmpPickupLocalizedString,_tmpLocationTrackingEnabled,_tmpProjectAccentColor,_tmpProjectAccentTextColor,_tmpSpotIdentifier,_tmpSpotIdentifierEntryEnabled,_tmpSpotIdentifierInputType,_tmpWrongSiteDetectionEnabled,_tmpDistanceFilteringDisabled,_tmpWrongSiteSearchRadius);
              }
              // Fetches the list filled in by the relation loader for this row's id. An id missing
              // from the map gets a fresh empty list, so the regions set on the result are never
              // null.
              final ArrayList<BeaconRegion> _tmpBeaconRegionsCollection_1 = _collectionBeaconRegions.get(_cursor.getLong(_cursorIndexOfId));
              final ArrayList<BeaconRegion> _tmpBeaconRegionsCollection_2;
              if(_tmpBeaconRegionsCollection_1 != null) {
                _tmpBeaconRegionsCollection_2 = _tmpBeaconRegionsCollection_1;
              } else {
                _tmpBeaconRegionsCollection_2 = new ArrayList<BeaconRegion>();
              }
              final OrderAndBeaconRegions _item_1;
              // The order goes into a public field and the regions through a setter. _item may be
              // null in the all-NULL case above, yet regions are still attached by id.
              _item_1 = new OrderAndBeaconRegions();
              _item_1.order = _item;
              _item_1.setBeaconRegions(_tmpBeaconRegionsCollection_2);
              _result.add(_item_1);
            }
            // Commits only after every row has been built. If anything above throws, this line is
            // skipped and endTransaction rolls back, which for this read only ends the
            // transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the outer finally ends the transaction, so it never
            // outlives the transaction it was read in.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        // Releases the pooled query when the callable is garbage collected, not after each run,
        // because every invalidation calls call again with the same statement.
        _statement.release();
      }
    });
  }

  // One-shot read of the regions with the given order_id on the caller's thread, with no
  // transaction. A call with no matching rows returns an empty list.
  @Override
  public List<BeaconRegion> findBeaconRegionsForOrder(final int orderId) {
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int order id is bound as a long to the single placeholder.
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    // false means no cursor copy, which is enough because the rows are read in a single pass.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
      final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BeaconRegion _item;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUuid);
        }
        final UUID _tmpUuid;
        // The stored string goes back through the converter to a UUID, with NULL passed in as a
        // null string.
        _tmpUuid = __roomConverters.fromString(_tmp);
        final Integer _tmpMajor;
        if (_cursor.isNull(_cursorIndexOfMajor)) {
          _tmpMajor = null;
        } else {
          _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
        }
        final Integer _tmpMinor;
        if (_cursor.isNull(_cursorIndexOfMinor)) {
          _tmpMinor = null;
        } else {
          _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
        }
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        // The id is not a constructor argument, so it is set after construction. Without setId the
        // returned regions would not carry the stored id that delete matches on.
        _item = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are released here, because nothing outlives this
      // call.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<BeaconRegion>> getAll() {
    final String _sql = "SELECT * FROM beacon_regions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        // Each run opens a new cursor over the same pooled statement and returns a newly built
        // list. Earlier lists are not updated.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmpUuid;
            _tmpUuid = __roomConverters.fromString(_tmp);
            final Integer _tmpMajor;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmpMajor = null;
            } else {
              _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmpMinor;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmpMinor = null;
            } else {
              _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmpOrderId;
            _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
            _item = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Releases the statement when the callable is collected, because every refresh reuses it.
        _statement.release();
      }
    });
  }

  // Observable version of findBeaconRegionsForOrder. Any change to beacon_regions triggers a
  // re-query, even one that only affects other orders.
  @Override
  public LiveData<List<BeaconRegion>> getBeaconRegionsForOrder(final int orderId) {
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, outside the callable, so every refresh filters on the id this LiveData was
    // created with.
    _statement.bindLong(_argIndex, orderId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmpUuid;
            _tmpUuid = __roomConverters.fromString(_tmp);
            final Integer _tmpMajor;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmpMajor = null;
            } else {
              _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmpMinor;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmpMinor = null;
            } else {
              _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmpOrderId;
            _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
            _item = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Releases the bound statement when the callable is collected. Until then it stays bound
        // to the same order id.
        _statement.release();
      }
    });
  }

  // Adds to the lists already stored in _map the regions whose order_id is one of its keys. It
  // never adds or removes keys, so callers see the results through the list references they
  // already hold. An empty map returns at once without touching the database.
  private void __fetchRelationshipBeaconRegionsForOrders(final LongSparseArray<ArrayList<BeaconRegion>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Maps larger than the bind-parameter limit are split into sub-maps of at most that many keys.
    // Each sub-map goes to a recursive call that takes the direct path below. The sub-maps hold
    // the same ArrayList objects, so regions added through them land in the caller's lists. For
    // example, with a limit L and 2L + 5 keys, the calls receive L, L and 5 keys.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Split the keys into chunks so no single query exceeds the bind parameter limit
      LongSparseArray<ArrayList<BeaconRegion>> _tmpInnerMap = new LongSparseArray<ArrayList<BeaconRegion>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while(_mapIndex < _limit) {
        // Walks the source map by index and copies each key and its list reference, not the list
        // contents.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried and then replaced by a new map. Reusing the old map would send
        // its keys again and add their regions twice.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipBeaconRegionsForOrders(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<BeaconRegion>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Queries the remainder. When the key count is an exact multiple of the limit, _tmpIndex is
      // 0 here and no extra query runs.
      if(_tmpIndex > 0) {
        __fetchRelationshipBeaconRegionsForOrders(_tmpInnerMap);
      }
      return;
    }
    // Builds one IN list with one placeholder per key; three keys, for example, give IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `uuid`,`major`,`minor`,`order_id`,`id` FROM `beacon_regions` WHERE `order_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The number of arguments equals the number of keys, because the query has no other
    // parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map index order, starting at parameter 1, matching the placeholders one to
    // one.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // `order_id` links each returned row back to its parent order in _map; rows without a matching parent are skipped.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "order_id");
      // If the cursor has no order_id column, no row can be matched to a parent, so nothing is
      // added.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes are valid because the SELECT above names its five columns explicitly in this
      // order.
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfMajor = 1;
      final int _cursorIndexOfMinor = 2;
      final int _cursorIndexOfOrderId = 3;
      final int _cursorIndexOfId = 4;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row whose order_id is not a key of this map is skipped.
        final ArrayList<BeaconRegion> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final BeaconRegion _item_1;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfUuid);
          }
          final UUID _tmpUuid;
          _tmpUuid = __roomConverters.fromString(_tmp);
          final Integer _tmpMajor;
          if (_cursor.isNull(_cursorIndexOfMajor)) {
            _tmpMajor = null;
          } else {
            _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
          }
          final Integer _tmpMinor;
          if (_cursor.isNull(_cursorIndexOfMinor)) {
            _tmpMinor = null;
          } else {
            _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
          }
          final int _tmpOrderId;
          _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
          _item_1 = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          // The stored id is set after construction, as in the other readers.
          _item_1.setId(_tmpId);
          // The region is appended to the shared list, so the caller's map sees it, and so does
          // the top-level map when this call handled only one chunk.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
