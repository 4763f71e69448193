/*
 * Stores data in a local SQLite database with three tables: baby cards keyed by user and baby id,
 * per-baby tika rows keyed by user, baby and tika id, and a tikaList catalog with no user columns,
 * grouped by tikaNameId. Each public method opens the database through the helper, binds its
 * string arguments with args, and maps cursor columns to model setters by column name. Readers
 * that loop over several matching rows keep only the last row's value. Raising DATABASE_VERSION
 * makes onUpgrade drop and recreate all three tables, so every stored row is lost on that upgrade.
 */
package net.drarilin.babytika.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.drarilin.babytika.models.BabyInfo;
import net.drarilin.babytika.models.TikaInfo;
import net.drarilin.babytika.models.TikaName;

/**
 * SQLiteOpenHelper subclass that owns the schema for all three tables and every read and write
 * against them.
 */
public class DB_BabyInfo extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 9;
    // Database Name
    private static final String DATABASE_NAME = "baby_card_db";
    // Table names
    private static final String TABLE_BABY_CARD = "baby_card";
    /**
     * Holds one row per user, baby and tika entry; see CREATE_TABLE_TIKA for its columns.
     */
    private static final String TABLE_TIKA = "tika";
    /**
     * Catalog table filled by insertTikaList and read without any user filter.
     */
    private static final String TABLE_TIKA_LIST = "tikaList";
    // Column names
    private static final String ID = "id";
    /**
     * Shared by baby_card and tika, so one user id links a user's cards to their tika rows.
     */
    private static final String USER_ID = "userId";
    private static final String BABY_ID = "babyId";
    private static final String BABY_NAME = "babyName";
    private static final String BABY_MONTHS = "months";
    private static final String BABY_DAYS = "days";
    private static final String BABY_HOURS = "hours";
    private static final String BABY_MINUTES = "minutes";
    private static final String IMAGE_STRING = "imageString";
    private static final String DOB = "dob";
    /**
     * The same column name is used in baby_card and in tika; the tika table's copy is the one read
     * and written by the alarm methods.
     */
    private static final String ALERM = "alerm";
    private static final String GENDER = "gender";

    //table Tika
    private static final String TIKA_ID = "tikaID";
    private static final String TIKA_NAME_ID = "tikaNameId";
    private static final String TIKA_NAME = "tikaName";
    private static final String TIKA_NAME_BN = "tikaNameBn";
    private static final String TIKA_TARIKH = "tikaTarikh";
    private static final String TIKA_GIVEN = "tikaGiven";

    /**
     * Exists only in the tika table; updateAlarm writes it and updateTikaData reads it to choose
     * its return value.
     */
    private static final String USER_CLICK = "userClick";

    //table Tika LIST
    private static final String AGE_NAME = "ageName";
    private static final String AGE_NAME_BN = "ageNameBn";

    // Creating Table

    private static final String CREATE_TABLE_BABY_CARDS = "CREATE TABLE " + TABLE_BABY_CARD + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + USER_ID + " TEXT,"
            + BABY_ID + " TEXT," + BABY_NAME + " TEXT," + BABY_MONTHS + " TEXT," + BABY_DAYS + " TEXT," + BABY_HOURS + " TEXT,"
            + BABY_MINUTES + " TEXT," + IMAGE_STRING + " TEXT," + DOB + " TEXT," + ALERM + " TEXT," + GENDER + " TEXT" + ")";

    /**
     * No unique constraint covers userId, babyId and tikaID, so repeated inserts create duplicate
     * rows that the update and delete methods all match together.
     */
    private static final String CREATE_TABLE_TIKA = "CREATE TABLE " + TABLE_TIKA + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TIKA_ID + " TEXT,"
            + USER_ID + " TEXT," + BABY_ID + " TEXT," + TIKA_NAME + " TEXT," + TIKA_NAME_BN + " TEXT," + TIKA_NAME_ID + " TEXT,"
            + TIKA_TARIKH + " TEXT," + ALERM + " TEXT," + TIKA_GIVEN + " TEXT," + USER_CLICK + " TEXT" + ")";

    /**
     * Rows carry no userId or babyId, so the catalog is shared by every user.
     */
    private static final String CREATE_TABLE_TIKA_LIST = "CREATE TABLE " + TABLE_TIKA_LIST + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TIKA_ID + " TEXT,"
            + TIKA_NAME + " TEXT," + TIKA_NAME_BN + " TEXT," + AGE_NAME + " TEXT," + AGE_NAME_BN + " TEXT,"
            + TIKA_NAME_ID + " TEXT)";

    /**
     * SQLiteOpenHelper defers creating or upgrading the file until the first getWritableDatabase
     * or getReadableDatabase call, so constructing this object does no disk work.
     */
    public DB_BabyInfo(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Turns values into query arguments; a null value is bound as the text "null"
    private static String[] args(Object... values) {
        // The result has one entry per value, in the same order as the question marks they bind;
        // for example args("u1", 5) gives {"u1", "5"}.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and again from onUpgrade after the
        // drops.
        db.execSQL(CREATE_TABLE_BABY_CARDS);
        db.execSQL(CREATE_TABLE_TIKA);
        db.execSQL(CREATE_TABLE_TIKA_LIST);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BABY_CARD);
        // Dropping all three tables means user-entered cards and tika rows are discarded, not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIKA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIKA_LIST);

        // Create tables again
        onCreate(db);
    }

    /**
     * Works as an upsert: it returns the new row id, or -1 if the insert fails, when no card
     * exists, and the number of updated rows otherwise, so callers cannot tell the two cases apart
     * by value alone.
     */
    public long insertBabyInfo(BabyInfo myBabyInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_ID, myBabyInfo.getUserId());
        values.put(BABY_ID, myBabyInfo.getBabyId());
        values.put(BABY_NAME, myBabyInfo.getBabyName());
        values.put(BABY_MONTHS, myBabyInfo.getBabyMonths());
        values.put(BABY_DAYS, myBabyInfo.getBabyDays());
        values.put(BABY_HOURS, myBabyInfo.getBabyHours());
        values.put(BABY_MINUTES, myBabyInfo.getBabyMinutes());
        values.put(GENDER, myBabyInfo.getGender());
        values.put(IMAGE_STRING, myBabyInfo.getImageString());
        values.put(ALERM, myBabyInfo.getAlerm());
        values.put(DOB, myBabyInfo.getDOB());
        String selectQuery = "SELECT  * FROM " + TABLE_BABY_CARD + " WHERE "
                + USER_ID + " = ? AND " + BABY_ID + " = ?";
        // Existence is decided by userId and babyId together; the cursor is only counted, not
        // read.
        Cursor c = db.rawQuery(selectQuery, args(myBabyInfo.getUserId(), myBabyInfo.getBabyId()));
        boolean exists = (c.getCount() > 0);
        // Closed before the write so the query cursor is not held open during the insert or
        // update.
        c.close();
        long result;
        if (!exists) {
            result = db.insert(TABLE_BABY_CARD, null, values);
        } else {
            // The update leaves USER_ID, BABY_ID and ALERM untouched, so an existing card keeps
            // its stored alarm value.
            ContentValues valuesUpdate = new ContentValues();
            valuesUpdate.put(BABY_NAME, myBabyInfo.getBabyName());
            valuesUpdate.put(BABY_MONTHS, myBabyInfo.getBabyMonths());
            valuesUpdate.put(BABY_DAYS, myBabyInfo.getBabyDays());
            valuesUpdate.put(BABY_HOURS, myBabyInfo.getBabyHours());
            valuesUpdate.put(BABY_MINUTES, myBabyInfo.getBabyMinutes());
            valuesUpdate.put(GENDER, myBabyInfo.getGender());
            valuesUpdate.put(IMAGE_STRING, myBabyInfo.getImageString());
            valuesUpdate.put(DOB, myBabyInfo.getDOB());
            // This update matches on babyId alone, unlike the existence check above, so cards of
            // other users with the same babyId are rewritten too.
            result = db.update(TABLE_BABY_CARD, valuesUpdate, BABY_ID + " = ?", args(myBabyInfo.getBabyId()));
        }
        return result;
    }

    /**
     * Returns an empty list when the user has no cards; row order is whatever SQLite yields, as
     * there is no ORDER BY.
     */
    public List<BabyInfo> getBabyInfo(String userId) {
        List<BabyInfo> babyInfoList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_BABY_CARD + " WHERE "
                + USER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args(userId));
        // moveToFirst returns false on an empty cursor, which skips the do-while loop that would
        // otherwise read a missing row.
        if (c.moveToFirst()) {
            do {
                BabyInfo myBabyInfo = new BabyInfo();
                myBabyInfo.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                myBabyInfo.setBabyId(c.getString(c.getColumnIndex(BABY_ID)));
                myBabyInfo.setBabyName(c.getString(c.getColumnIndex(BABY_NAME)));
                myBabyInfo.setBabyMonths(c.getString(c.getColumnIndex(BABY_MONTHS)));
                myBabyInfo.setBabyDays(c.getString(c.getColumnIndex(BABY_DAYS)));
                myBabyInfo.setBabyHours(c.getString(c.getColumnIndex(BABY_HOURS)));
                myBabyInfo.setBabyMinutes(c.getString(c.getColumnIndex(BABY_MINUTES)));
                myBabyInfo.setGender(c.getString(c.getColumnIndex(GENDER)));
                myBabyInfo.setImageString(c.getString(c.getColumnIndex(IMAGE_STRING)));
                myBabyInfo.setAlerm(c.getString(c.getColumnIndex(ALERM)));
                myBabyInfo.setDOB(c.getString(c.getColumnIndex(DOB)));
                babyInfoList.add(myBabyInfo);
            } while (c.moveToNext());
        }
        c.close();
        return babyInfoList;
    }

    /**
     * Writes the same columns as the update branch of insertBabyInfo and returns the affected row
     * count, 0 when no card has that babyId.
     */
    public int updateBabyInfo(BabyInfo myBabyInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BABY_NAME, myBabyInfo.getBabyName());
        values.put(BABY_MONTHS, myBabyInfo.getBabyMonths());
        values.put(BABY_DAYS, myBabyInfo.getBabyDays());
        values.put(BABY_HOURS, myBabyInfo.getBabyHours());
        values.put(BABY_MINUTES, myBabyInfo.getBabyMinutes());
        values.put(GENDER, myBabyInfo.getGender());
        values.put(IMAGE_STRING, myBabyInfo.getImageString());
        values.put(DOB, myBabyInfo.getDOB());

        int row = db.update(TABLE_BABY_CARD, values, BABY_ID + " = ?", args(myBabyInfo.getBabyId()));
        return row;
    }

    /**
     * Removes only the baby_card row; the baby's tika rows remain until deleteTikaInfo is called
     * with the same ids.
     */
    public int deleteChild(String userId, String babyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_BABY_CARD, USER_ID + " = ? AND " + BABY_ID + " = ?", args(userId, babyId));
        return rows;
    }

    /**
     * Deletes every card the user owns and returns how many rows were removed.
     */
    public int deleteInfo(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_BABY_CARD, USER_ID + " = ?", args(userId));
        return rows;
    }

    /**
     * Returns the ALERM value of the last matching tika row, or null when no row matches.
     */
    public String getAlarm(String userId, String childId, String tikaId) {
        String alarm = null;
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA + " WHERE "
                + USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args(userId, childId, tikaId));
        // Only a null cursor yields "0"; an empty cursor falls through and leaves alarm null.
        if (c == null) {
            alarm = "0";
        } else {
            if (c.moveToFirst()) {
                do {
                    // A TikaInfo is built only to pass the value through its setter and getter;
                    // the object is discarded.
                    TikaInfo myTikaInfo = new TikaInfo();
                    myTikaInfo.setTikaAlarm(c.getString(c.getColumnIndex(ALERM)));
                    alarm = myTikaInfo.getTikaAlarm();
                } while (c.moveToNext());
            }
            c.close();
        }
        Log.d("getAlarm: ", "> " + alarm);
        return alarm;
    }

    /**
     * Only changes existing rows: it returns 0 and inserts nothing when no tika row matches, and
     * returns more than 1 if duplicates exist.
     */
    public int updateAlarm(String userId, String childId, String tikaId, String alarm, String userClick) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("userClick: ", "> " + userClick);
        ContentValues values = new ContentValues();
        values.put(ALERM, alarm);
        values.put(USER_CLICK, userClick);

        int row = db.update(TABLE_TIKA, values, USER_ID + " = ? "
                        + " AND " + BABY_ID + " = ? "
                        + " AND " + TIKA_ID + " = ?"
                , args(userId, childId, tikaId));
        return row;
    }

    /**
     * Matches on babyId only, so same-id cards of every user get the new age fields.
     */
    public int updateDate(String childId, String months, String days, String hours, String minutes) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BABY_MONTHS, months);
        values.put(BABY_DAYS, days);
        values.put(BABY_HOURS, hours);
        values.put(BABY_MINUTES, minutes);

        int row = db.update(TABLE_BABY_CARD, values, BABY_ID + " = ?", args(childId));
        return row;
    }

    /**
     * Always inserts a new row without checking for an existing one; calling it twice for the same
     * ids leaves two rows. Returns the new row id or -1 on failure.
     */
    public long insertTikaInfo(String userId, String babyId, String tikaId, String tikaNameId,
                               String tikaName, String tikaNameBn, String tikaTarikh,
                               String alarm, String tikaGiven, String userClick) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TIKA_ID, tikaId);
        values.put(USER_ID, userId);
        values.put(BABY_ID, babyId);
        values.put(TIKA_NAME_ID, tikaNameId);
        values.put(TIKA_NAME, tikaName);
        values.put(TIKA_NAME_BN, tikaNameBn);
        values.put(TIKA_TARIKH, tikaTarikh);
        values.put(ALERM, alarm);
        values.put(TIKA_GIVEN, tikaGiven);
        values.put(USER_CLICK, userClick);

        return db.insert(TABLE_TIKA, null, values);
    }

    /**
     * Clears all tika rows for one baby of one user and returns the count removed.
     */
    public int deleteTikaInfo(String userId, String babyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_TIKA, USER_ID + " = ? AND " + BABY_ID + " = ?", args(userId, babyId));
        return rows;
    }

    /**
     * Filters on tikaNameId rather than tikaID, so one call returns every tika row in that group
     * for the baby.
     */
    public List<TikaInfo> getTikaInfo(String userId, String babyId, String tikaNameId) {
        List<TikaInfo> tikaInfoList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA + " WHERE "
                + USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_NAME_ID + " = ? ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args(userId, babyId, tikaNameId));
        if (c.moveToFirst()) {
            do {
                TikaInfo myTikaInfo = new TikaInfo();
                // USER_CLICK and TIKA_NAME_ID are not copied into the model, so callers cannot
                // read them from these objects.
                myTikaInfo.setTikaId(c.getString(c.getColumnIndex(TIKA_ID)));
                myTikaInfo.setTikaName(c.getString(c.getColumnIndex(TIKA_NAME)));
                myTikaInfo.setTikaNameBn(c.getString(c.getColumnIndex(TIKA_NAME_BN)));
                myTikaInfo.setTikaTarikh(c.getString(c.getColumnIndex(TIKA_TARIKH)));
                myTikaInfo.setTikaAlarm(c.getString(c.getColumnIndex(ALERM)));
                myTikaInfo.setTikaGiven(c.getString(c.getColumnIndex(TIKA_GIVEN)));
                tikaInfoList.add(myTikaInfo);
            } while (c.moveToNext());
        }
        c.close();
        return tikaInfoList;
    }

    /**
     * Returns the number of rows whose given flag was set; 0 when none match.
     */
    public int updateTikaGiven(String userId, String childId, String tikaId, String tikaGiven) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIKA_GIVEN, tikaGiven);
        int row = db.update(TABLE_TIKA, values, USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ?", args(userId, childId, tikaId));
        return row;
    }

    /**
     * The returned value starts as the update's row count and is then replaced by the ID of the
     * last matching row; for example one updated row whose ID is 42 returns 42, and with no match
     * the update count 0 is returned.
     */
    public int updateTikaTarikh(String userId, String childId, String tikaId, String tikaTarikh) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIKA_TARIKH, tikaTarikh);
        // The log label names the date but the value logged is userId.
        Log.d("tikaTarikh: ", "> " + userId);
        int row = db.update(TABLE_TIKA, values, USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ?", args(userId, childId, tikaId));
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TIKA +
                " WHERE "
                + USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ?";

        Cursor c = db.rawQuery(selectQuery, args(userId, childId, tikaId));
        if (c.moveToFirst()) {
            do {
                row = c.getInt(c.getColumnIndex(ID));
            } while (c.moveToNext());
        }
        c.close(); // Dont forget to close your cursor
        return row;
    }

    /**
     * Returns the autoincrement ID of the last matching tika row, or 0 when none match; it only
     * reads despite opening the database for writing.
     */
    public int getAlarmId(String userId, String childId, String tikaId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int row = 0;
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TIKA +
                " WHERE "
                + USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ?";

        Cursor c = db.rawQuery(selectQuery, args(userId, childId, tikaId));
        if (c.moveToFirst()) {
            do {
                row = c.getInt(c.getColumnIndex(ID));
            } while (c.moveToNext());
        }
        c.close(); // Dont forget to close your cursor
        return row;
    }

    /**
     * Reads the last row matching all four ids, rewrites its date only when neither alarm nor
     * given is "1", and reports the stored userClick flag instead of the update count.
     */
    public int updateTikaData(String userId, String childId, String tikaNameID, String tikaId, String tikaTarikh) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA + " WHERE "
                + USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ? "
                + " AND " + TIKA_NAME_ID + " = ?";

        Cursor c = db.rawQuery(selectQuery, args(userId, childId, tikaId, tikaNameID));
        // Empty-string defaults keep the equals calls below from starting on null when no row
        // matches; with no match the date update is still attempted.
        String date = "";
        String alarm = "";
        String given = "";
        String userClick = "";
        if (c.moveToFirst()) {
            do {
                date = c.getString(c.getColumnIndex(TIKA_TARIKH));
                alarm = c.getString(c.getColumnIndex(ALERM));
                given = c.getString(c.getColumnIndex(TIKA_GIVEN));
                userClick = c.getString(c.getColumnIndex(USER_CLICK));
            } while (c.moveToNext());
        }
        c.close(); // Dont forget to close your cursor
        int row = 0;
        Log.d("date: ", "> " + date);
        // Example: alarm "0" and given "0" lets the new date be written, while given "1" keeps the
        // old date.
        if (!(alarm.equals("1")) && !(given.equals("1"))) {
            ContentValues values = new ContentValues();
            values.put(TIKA_TARIKH, tikaTarikh);
            // This update omits TIKA_NAME_ID from its filter, so it can also change rows that the
            // four-id query above did not match.
            row = db.update(TABLE_TIKA, values, USER_ID + " = ? "
                    + " AND " + BABY_ID + " = ? "
                    + " AND " + TIKA_ID + " = ?", args(userId, childId, tikaId));
        }
        // The update count stored in row is discarded here: userClick "1" gives 1 and any other
        // value gives 0.
        if (userClick.equals("1"))
            row = 1;
        else row = 0;
        return row;
    }

    /**
     * Returns the name column chosen by lang from the last matching row, or "" when no row matches
     * or lang is neither accepted value.
     */
    public String getTikaName(String userId, String childId, String tikaId, String lang) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA +
                " WHERE "
                + USER_ID + " = ? "
                + " AND " + BABY_ID + " = ? "
                + " AND " + TIKA_ID + " = ?";
        String name = "";
        Cursor c = db.rawQuery(selectQuery, args(userId, childId, tikaId));
        if (c.moveToFirst()) {
            do {
                // The escaped literal selects the TIKA_NAME_BN column; the two checks exclude each
                // other because lang can equal only one of them.
                if (lang.equals("\u09ac\u09be\u0982\u09b2\u09be")) {
                    name = c.getString(c.getColumnIndex(TIKA_NAME_BN));
                }
                if (lang.equals("English")) {
                    name = c.getString(c.getColumnIndex(TIKA_NAME));
                }
            } while (c.moveToNext());
        }
        c.close(); // Dont forget to close your cursor
        return name;
    }

    /**
     * Returns one entry per tika row of the baby, duplicates and null dates included, in cursor
     * order.
     */
    public List<String> getDate(String userId, String babyId) {
        List<String> dateList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA + " WHERE "
                + USER_ID + " = ?"
                + " AND " + BABY_ID + " = ? ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args(userId, babyId));
        if (c.moveToFirst()) {
            do {
                String date = c.getString(c.getColumnIndex(TIKA_TARIKH));
                dateList.add(date);
            } while (c.moveToNext());
        }
        c.close();
        return dateList;
    }

    /**
     * Appends a catalog row with no duplicate check, so refilling the catalog needs deleteTikaList
     * first.
     */
    public long insertTikaList(TikaName myTikaName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIKA_ID, myTikaName.getTikaId());
        values.put(TIKA_NAME_ID, myTikaName.getTikaNameId());
        values.put(AGE_NAME, myTikaName.getAgeName());
        values.put(AGE_NAME_BN, myTikaName.getAgeNameBn());
        values.put(TIKA_NAME, myTikaName.getTikaName());
        values.put(TIKA_NAME_BN, myTikaName.getTikaNameBn());
        return db.insert(TABLE_TIKA_LIST, null, values);
    }

    /**
     * A null where clause removes every catalog row; the method returns the value SQLite's delete
     * reports.
     */
    public int deleteTikaList() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete(TABLE_TIKA_LIST, null, null);
        return rows;
    }

    /**
     * Reads the whole catalog with no filter and no ordering, mapping every stored column into
     * TikaName.
     */
    public List<TikaName> getTikaNameList() {
        List<TikaName> tikaNameList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA_LIST;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                TikaName myTikaName = new TikaName();
                myTikaName.setTikaId(c.getString(c.getColumnIndex(TIKA_ID)));
                myTikaName.setTikaNameId(c.getString(c.getColumnIndex(TIKA_NAME_ID)));
                myTikaName.setAgeName(c.getString(c.getColumnIndex(AGE_NAME)));
                myTikaName.setAgeNameBn(c.getString(c.getColumnIndex(AGE_NAME_BN)));
                myTikaName.setTikaName(c.getString(c.getColumnIndex(TIKA_NAME)));
                myTikaName.setTikaNameBn(c.getString(c.getColumnIndex(TIKA_NAME_BN)));
                tikaNameList.add(myTikaName);
            } while (c.moveToNext());
        }
        c.close();
        return tikaNameList;
    }

    public List<TikaName> getDOBNameList() {
        List<TikaName> tikaNameList = new ArrayList<>();
        // DISTINCT applies to the three listed columns together; for example two rows with
        // tikaNameId "2" and the same age names yield a single entry.
        String selectQuery = "SELECT  DISTINCT " + TIKA_NAME_ID + "," + AGE_NAME + "," + AGE_NAME_BN + " FROM " + TABLE_TIKA_LIST;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Only the group id and age names are set; tika id and tika names stay unset on
                // these objects.
                TikaName myTikaName = new TikaName();
                myTikaName.setTikaNameId(c.getString(c.getColumnIndex(TIKA_NAME_ID)));
                myTikaName.setAgeName(c.getString(c.getColumnIndex(AGE_NAME)));
                myTikaName.setAgeNameBn(c.getString(c.getColumnIndex(AGE_NAME_BN)));
                tikaNameList.add(myTikaName);
            } while (c.moveToNext());
        }
        c.close();
        return tikaNameList;
    }

    /**
     * Returns every catalog row whose tikaNameId equals dobId, typically a group id taken from
     * getDOBNameList.
     */
    public List<TikaName> getDOBTikaNameList(String dobId) {
        List<TikaName> tikaNameList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_TIKA_LIST + " WHERE "
                + TIKA_NAME_ID + " = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, args(dobId));
        if (c.moveToFirst()) {
            do {
                TikaName myTikaName = new TikaName();
                myTikaName.setTikaId(c.getString(c.getColumnIndex(TIKA_ID)));
                myTikaName.setTikaNameId(c.getString(c.getColumnIndex(TIKA_NAME_ID)));
                myTikaName.setAgeName(c.getString(c.getColumnIndex(AGE_NAME)));
                myTikaName.setAgeNameBn(c.getString(c.getColumnIndex(AGE_NAME_BN)));
                myTikaName.setTikaName(c.getString(c.getColumnIndex(TIKA_NAME)));
                myTikaName.setTikaNameBn(c.getString(c.getColumnIndex(TIKA_NAME_BN)));
                tikaNameList.add(myTikaName);
            } while (c.moveToNext());
        }
        c.close();
        return tikaNameList;
    }

}
