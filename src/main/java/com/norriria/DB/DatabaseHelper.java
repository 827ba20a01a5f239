/*
 * Keeps two tables in one SQLite database: the customer's accounts and a single term deposit
 * application row. update_db fills the accounts from a validate reply and also writes the
 * customer's name and feature flags to shared preferences. The account lists and getKey read that
 * table back. The application row is created by insertDrctAccOpeningDepositType and then completed
 * by the two update methods. That order matters, because the updates change only rows that already
 * exist.
 */
package com.norriria.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's accounts, stored from the validate reply at login, and the term deposit
 * application being filled in, one row filled step by step.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name; passed to SQLiteOpenHelper with schema version 1, so onCreate runs only
     * when this file does not exist yet.
     */
    private static final String DATABASE_NAME = "bankpassbook.db";
    private static final String TABLE_ACCOUNTS = "accounts";
    /**
     * Holds the term deposit application; it has at most one row when rows come only from
     * insertDrctAccOpeningDepositType, which clears the table first.
     */
    private static final String TABLE_DIRECT_ACC = "direct_acc_opening";
    /**
     * Needed by update_db to write shared preferences.
     */
    Context ctx;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // hasCard is stored as 1 or 0 so that getAllAtmAccnoWithShortName can filter it with
        // "hasCard = 1".
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " (acno TEXT, shortName TEXT, name TEXT, hasCard INTEGER)");
        // Every column is TEXT, so amounts, rates and dates come back as the strings that were put
        // in.
        db.execSQL("CREATE TABLE " + TABLE_DIRECT_ACC + " (depositType TEXT, productId TEXT, acno TEXT,"
                + " maturityAmount TEXT, amount TEXT, duration TEXT, mode TEXT, roi TEXT, maturityDate TEXT,"
                + " maturityOptCode TEXT, transferAcno TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the accounts and the customer of a validate reply. Returns 1 when stored, 0 when the
     * reply refuses the login and -1 when it holds no data.
     */
    public int update_db(String result) {
        // Any JSONException in the block, such as a missing "status", "accounts", account field or
        // flag, ends in -1.
        try {
            JSONObject reply = new JSONObject(result);
            // The match ignores case, so "TRUE" passes; any other text, such as "false", returns 0
            // before the database is touched.
            if (!reply.getString("status").equalsIgnoreCase("true")) {
                return 0;
            }
            JSONArray accounts = reply.getJSONArray("accounts");
            // An empty array returns -1 and leaves the earlier accounts in place, because the
            // delete below has not run yet.
            if (accounts.length() == 0) {
                return -1;
            }
            SQLiteDatabase db = getWritableDatabase();
            // Old accounts are cleared before the new ones go in, so one login's list replaces the
            // last. If a later account lacks a field, the rows inserted before it stay, the method
            // returns -1 and no preferences are written.
            db.delete(TABLE_ACCOUNTS, null, null);
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("acno", account.getString("acno"));
                values.put("shortName", account.getString("shortName"));
                values.put("name", account.getString("name"));
                // Example: "hasCard": true is stored as 1 and false as 0.
                values.put("hasCard", account.getBoolean("hasCard") ? 1 : 0);
                db.insert(TABLE_ACCOUNTS, null, values);
            }
            // Written only after every account row is inserted, so these preferences reflect a
            // fully stored reply.
            ctx.getSharedPreferences("customer", Context.MODE_PRIVATE).edit().putString("name", reply.getString("name")).apply();
            ctx.getSharedPreferences("IsCustomer", Context.MODE_PRIVATE).edit().putBoolean("isCustomer", true).apply();
            // The two flags are kept as the reply's strings, not as booleans.
            ctx.getSharedPreferences("impskey", Context.MODE_PRIVATE).edit()
                    .putString("IsAtmBlockingActive", reply.getString("IsAtmBlockingActive"))
                    .putString("IsDeactivateDeviceActive", reply.getString("IsDeactivateDeviceActive"))
                    .apply();
            return 1;
        } catch (JSONException e) {
            // -1 therefore covers both a reply with no accounts and a reply that cannot be parsed.
            return -1;
        }
    }

    /**
     * Each account as "accno" (also as "acno") and "shortName".
     */
    private ArrayList<HashMap<String, String>> accountList(String selection) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Ordered by rowid, so accounts come back in the order update_db inserted them, which is
        // the reply's order.
        Cursor cursor = getReadableDatabase().query(TABLE_ACCOUNTS, new String[]{"acno", "shortName"}, selection, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            // The same number goes under both keys, so callers can read either "accno" or "acno".
            map.put("accno", cursor.getString(0));
            map.put("acno", cursor.getString(0));
            map.put("shortName", cursor.getString(1));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    public ArrayList<HashMap<String, String>> getAllAccnoWithShortName() {
        return accountList(null);
    }

    public ArrayList<HashMap<String, String>> getAllAtmAccnoWithShortName() {
        // Only accounts stored with hasCard = 1; for example, two accounts with true and false
        // give a one-item list.
        return accountList("hasCard = 1");
    }

    /**
     * Returns the same list as getAllAccnoWithShortName.
     */
    public ArrayList<HashMap<String, String>> getAll_acntDetails() {
        return accountList(null);
    }

    /**
     * The holder's "name" of an account, or null for an unknown account.
     */
    public HashMap<String, String> getKey(String acno) {
        // The number is a bound argument. With duplicate rows, the first row the query returns is
        // used.
        Cursor cursor = getReadableDatabase().query(TABLE_ACCOUNTS, new String[]{"name"}, "acno = ?", new String[]{acno}, null, null, null);
        HashMap<String, String> map = null;
        if (cursor.moveToFirst()) {
            map = new HashMap<>();
            map.put("name", cursor.getString(0));
        }
        cursor.close();
        return map;
    }

    /**
     * Starts a new application, replacing any earlier one.
     */
    public void insertDrctAccOpeningDepositType(String depositType, String productId) {
        // Clearing first keeps the table at one row, which the whole-table updates below depend
        // on.
        deleteDrctAccOpengMaturityOptCode();
        ContentValues values = new ContentValues();
        values.put("depositType", depositType);
        values.put("productId", productId);
        getWritableDatabase().insert(TABLE_DIRECT_ACC, null, values);
    }

    public void insertDrctAccOpeningSelectAcc(String acno, String maturityAmount, String amount, String duration, String mode, String roi, String maturityDate) {
        ContentValues values = new ContentValues();
        values.put("acno", acno);
        values.put("maturityAmount", maturityAmount);
        values.put("amount", amount);
        values.put("duration", duration);
        values.put("mode", mode);
        values.put("roi", roi);
        values.put("maturityDate", maturityDate);
        // No where clause, so every row is updated. On an empty table nothing changes, so this
        // must follow insertDrctAccOpeningDepositType.
        getWritableDatabase().update(TABLE_DIRECT_ACC, values, null, null);
    }

    public void insertDrctAccOpengMaturityOptCode(String maturityOptCode, String transferAcno) {
        ContentValues values = new ContentValues();
        values.put("maturityOptCode", maturityOptCode);
        values.put("transferAcno", transferAcno);
        // Same whole-table update as above; it is lost if no application row exists yet.
        getWritableDatabase().update(TABLE_DIRECT_ACC, values, null, null);
    }

    /**
     * The application's row, column by column, or null when none is being filled in.
     */
    public HashMap<String, String> getDrctAccOpening() {
        // Reads every column; only the first row is used.
        Cursor cursor = getReadableDatabase().query(TABLE_DIRECT_ACC, null, null, null, null, null, null);
        HashMap<String, String> map = null;
        if (cursor.moveToFirst()) {
            map = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Keys are column names. Example: right after insertDrctAccOpeningDepositType,
                // depositType and productId hold text and the other nine keys map to null.
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return map;
    }

    public int tblDirectAccdbCount() {
        // 0 when no application is under way, 1 while one is being filled in.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_DIRECT_ACC);
    }

    public void deleteDrctAccOpengMaturityOptCode() {
        // Also called by insertDrctAccOpeningDepositType to start a fresh application.
        getWritableDatabase().delete(TABLE_DIRECT_ACC, null, null);
    }
}
