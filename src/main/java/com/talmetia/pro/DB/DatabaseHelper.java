/*
 * Keeps the signed-in user's account, game and subscription data in a single SQLite users table.
 * Sign-up and login write a row through saveUser or saveUserForLogin; each updates a matching row
 * or inserts a new one. getFirstUserKey, getFirstPhone, getUserProfile and isUserLoggedIn all read
 * with LIMIT 1, so when several rows exist they see whichever row SQLite returns first.
 * updateSubscription changes the subscription columns by phone, and logoutUser deletes every row.
 * Each public data method opens the database, does its work and closes it before returning.
 */
package com.talmetia.pro.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PlayBox.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions on
     * the next open; onUpgrade handles stepping up from versions 1 and 2.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_USERS = "users";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_LEVEL = "level";
    private static final String COLUMN_SUBSCRIPTION_STATUS = "subscription_status";
    private static final String COLUMN_SUBSCRIPTION_LEVEL = "subscription_level";
    private static final String COLUMN_COINS = "coins";
    private static final String COLUMN_SCORE = "score";
    private static final String COLUMN_TROPHIES = "trophies";
    private static final String COLUMN_CREATED_AT = "created_at";
    private static final String COLUMN_PASSWORD = "password";
    private static final String COLUMN_SUBSCRIPTION_PURCHASE_DATE = "subscription_purchase_date";
    private static final String COLUMN_SUBSCRIPTION_EXPIRY_DATE = "subscription_expiry_date";
    private static final String COLUMN_USER_KEY = "user_key";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_GOOGLE_ID = "google_id";

    /**
     * Current full schema, used for fresh installs and for the rebuild in onUpgrade. Because phone
     * is NOT NULL, both save methods store a null phone as "". user_key and google_id are UNIQUE,
     * and SQLite still allows several rows to hold NULL in a UNIQUE column.
     */
    private static final String CREATE_TABLE_USERS =
            "CREATE TABLE " + TABLE_USERS + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_USERNAME + " TEXT," +
                    COLUMN_EMAIL + " TEXT," +
                    COLUMN_LEVEL + " INTEGER DEFAULT 1," +
                    COLUMN_SUBSCRIPTION_STATUS + " TEXT DEFAULT 'inactive'," +
                    COLUMN_SUBSCRIPTION_LEVEL + " TEXT DEFAULT 'none'," +
                    COLUMN_COINS + " INTEGER DEFAULT 0," +
                    COLUMN_SCORE + " INTEGER DEFAULT 0," +
                    COLUMN_TROPHIES + " INTEGER DEFAULT 0," +
                    COLUMN_CREATED_AT + " TEXT DEFAULT CURRENT_TIMESTAMP," +
                    COLUMN_PASSWORD + " TEXT," +
                    COLUMN_SUBSCRIPTION_PURCHASE_DATE + " TEXT," +
                    COLUMN_SUBSCRIPTION_EXPIRY_DATE + " TEXT," +
                    COLUMN_USER_KEY + " TEXT UNIQUE," +
                    COLUMN_PHONE + " TEXT NOT NULL," +
                    COLUMN_GOOGLE_ID + " TEXT UNIQUE)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 the table is rebuilt from CREATE_TABLE_USERS, which is why the version-3
        // column additions sit in the else branch and are not run again.
        if (oldVersion < 2) {
            // Rebuild the table with the current schema, copying the existing rows over
            db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + COLUMN_EMAIL + " TEXT");
            // CREATE TABLE AS copies column names and data but no constraints or defaults; the
            // table only holds the rows until they are copied into the new table.
            db.execSQL("CREATE TABLE temp_users AS SELECT * FROM " + TABLE_USERS);
            db.execSQL("DROP TABLE " + TABLE_USERS);
            db.execSQL(CREATE_TABLE_USERS);
            // The new table has more columns than the old one, so the rows are copied by column name
            StringBuilder columns = new StringBuilder();
            Cursor info = db.rawQuery("PRAGMA table_info(temp_users)", null);
            while (info.moveToNext()) {
                columns.append(columns.length() > 0 ? "," : "").append(info.getString(info.getColumnIndex("name")));
            }
            info.close();
            db.execSQL("INSERT INTO " + TABLE_USERS + " (" + columns + ") SELECT * FROM temp_users");
            db.execSQL("DROP TABLE temp_users");
        } else if (oldVersion < 3) {
            // A table rebuilt above already has these columns
            db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + COLUMN_LEVEL + " INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + COLUMN_COINS + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + COLUMN_SCORE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + COLUMN_TROPHIES + " INTEGER DEFAULT 0");
        }
    }

    /**
     * Stores a freshly authenticated user with starting game values and an inactive subscription,
     * with no purchase or expiry date. An authType of "google" also stores userKey as google_id;
     * any other type stores null there. Returns false after logging when the lookup, update or
     * insert throws, for example on a UNIQUE clash on user_key.
     */
    public boolean saveUser(String phone, String userKey, String username, String authType, String email, String profilePicture) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PHONE, phone != null ? phone : "");
        values.put(COLUMN_USER_KEY, userKey);
        values.put(COLUMN_USERNAME, username);
        values.put(COLUMN_EMAIL, email);
        values.put(COLUMN_GOOGLE_ID, authType.equals("google") ? userKey : null);
        values.put(COLUMN_SUBSCRIPTION_LEVEL, "none");
        values.put(COLUMN_SUBSCRIPTION_STATUS, "inactive");
        values.put(COLUMN_LEVEL, 1);
        values.put(COLUMN_COINS, 0);
        values.put(COLUMN_SCORE, 0);
        values.put(COLUMN_TROPHIES, 0);
        // Local-time timestamp in yyyy-MM-dd HH:mm:ss form. It overrides the column's
        // CURRENT_TIMESTAMP default, which SQLite records in UTC.
        values.put(COLUMN_CREATED_AT, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        Cursor cursor = null;
        try {
            // A row matching either google_id or email is reused. On update, level, coins, score,
            // trophies and created_at are reset to the starting values above. A selection argument
            // cannot be null, so a missing email is looked up as "".
            cursor = db.query(TABLE_USERS, new String[]{COLUMN_ID},
                    COLUMN_GOOGLE_ID + " = ? OR " + COLUMN_EMAIL + " = ?", new String[]{userKey, email != null ? email : ""}, null, null, null);
            // If the two conditions match different rows, only the first row returned is updated.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                db.update(TABLE_USERS, values, COLUMN_ID + " = ?", new String[]{id});
            } else {
                // insertOrThrow raises on a constraint failure, unlike insert, which would return
                // -1, so a failed insert reaches the catch and the method returns false.
                db.insertOrThrow(TABLE_USERS, null, values);
            }
            cursor.close();
            db.close();
            return true;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error saving user: " + e.getMessage(), e);
            if (cursor != null) cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * Writes the account state returned at login, including subscription and game values. It
     * matches an existing row by phone or user_key, whereas saveUser matches by google_id or
     * email. Status follows the level: a null or "none" level stores "none" and inactive, and any
     * other level, such as "premium", stores that level and active.
     */
    public boolean saveUserForLogin(String phone, String userKey, String username, String email, String subscriptionLevel,
                                    String purchaseDate, String expiryDate, int coins, int score, int trophies, int level) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PHONE, phone != null ? phone : "");
        values.put(COLUMN_USER_KEY, userKey);
        values.put(COLUMN_USERNAME, username);
        values.put(COLUMN_EMAIL, email);
        values.put(COLUMN_SUBSCRIPTION_LEVEL, subscriptionLevel != null ? subscriptionLevel : "none");
        values.put(COLUMN_SUBSCRIPTION_STATUS, subscriptionLevel != null && !subscriptionLevel.equals("none") ? "active" : "inactive");
        values.put(COLUMN_SUBSCRIPTION_PURCHASE_DATE, purchaseDate);
        values.put(COLUMN_SUBSCRIPTION_EXPIRY_DATE, expiryDate);
        values.put(COLUMN_LEVEL, level);
        values.put(COLUMN_COINS, coins);
        values.put(COLUMN_SCORE, score);
        values.put(COLUMN_TROPHIES, trophies);
        values.put(COLUMN_CREATED_AT, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        Cursor cursor = null;
        try {
            // Looking up a null phone as "", the same substitute used when storing it, lets a row
            // saved without a phone be found again.
            cursor = db.query(TABLE_USERS, new String[]{COLUMN_ID},
                    COLUMN_PHONE + " = ? OR " + COLUMN_USER_KEY + " = ?", new String[]{phone != null ? phone : "", userKey}, null, null, null);
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                db.update(TABLE_USERS, values, COLUMN_ID + " = ?", new String[]{id});
            } else {
                db.insertOrThrow(TABLE_USERS, null, values);
            }
            cursor.close();
            db.close();
            return true;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error saving user for login: " + e.getMessage(), e);
            if (cursor != null) cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * Returns user_key from the first row, or null when the table is empty; SubscriptionActivity
     * treats null as no signed-in user.
     */
    public String getFirstUserKey() {
        SQLiteDatabase db = this.getReadableDatabase();
        String userKey = null;
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_USER_KEY + " FROM " + TABLE_USERS + " LIMIT 1", null);
        if (cursor.moveToFirst()) {
            userKey = cursor.getString(cursor.getColumnIndex(COLUMN_USER_KEY));
        }
        cursor.close();
        db.close();
        return userKey;
    }

    /**
     * Returns phone from the first row, or null for an empty table; rows written by the save
     * methods hold "" rather than null when no phone was given.
     */
    public String getFirstPhone() {
        SQLiteDatabase db = this.getReadableDatabase();
        String phone = null;
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_PHONE + " FROM " + TABLE_USERS + " LIMIT 1", null);
        if (cursor.moveToFirst()) {
            phone = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE));
        }
        cursor.close();
        db.close();
        return phone;
    }

    /**
     * Marks the subscription active on every row whose phone equals the argument. When no row
     * matches, nothing is changed and no result is reported. SubscriptionActivity only calls it
     * with a non-null phone.
     */
    public void updateSubscription(String phone, String subscriptionLevel, String purchaseDate, String expiryDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SUBSCRIPTION_LEVEL, subscriptionLevel);
        values.put(COLUMN_SUBSCRIPTION_PURCHASE_DATE, purchaseDate);
        values.put(COLUMN_SUBSCRIPTION_EXPIRY_DATE, expiryDate);
        values.put(COLUMN_SUBSCRIPTION_STATUS, "active");
        db.update(TABLE_USERS, values, COLUMN_PHONE + " = ?", new String[]{phone});
        db.close();
    }

    /**
     * Builds a UserProfile from the first row, or returns null for an empty table; columns are
     * looked up by name, so their order in the table does not matter.
     */
    public UserProfile getUserProfile() {
        SQLiteDatabase db = this.getReadableDatabase();
        UserProfile profile = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USERS + " LIMIT 1", null);
        if (cursor.moveToFirst()) {
            String phone = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE));
            String username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
            String email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
            String subscriptionLevel = cursor.getString(cursor.getColumnIndex(COLUMN_SUBSCRIPTION_LEVEL));
            String purchaseDate = cursor.getString(cursor.getColumnIndex(COLUMN_SUBSCRIPTION_PURCHASE_DATE));
            String expiryDate = cursor.getString(cursor.getColumnIndex(COLUMN_SUBSCRIPTION_EXPIRY_DATE));
            int coins = cursor.getInt(cursor.getColumnIndex(COLUMN_COINS));
            int score = cursor.getInt(cursor.getColumnIndex(COLUMN_SCORE));
            int trophies = cursor.getInt(cursor.getColumnIndex(COLUMN_TROPHIES));
            int level = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
            profile = new UserProfile(phone, username, email, subscriptionLevel, purchaseDate, expiryDate, coins, score, trophies, level);
        }
        cursor.close();
        db.close();
        return profile;
    }

    /**
     * True when at least one row exists; logoutUser is the counterpart that empties the table.
     */
    public boolean isUserLoggedIn() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USERS + " LIMIT 1", null);
        boolean isLoggedIn = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return isLoggedIn;
    }

    /**
     * Deletes all rows, not only the current user's, after which isUserLoggedIn returns false and
     * getFirstUserKey returns null.
     */
    public void logoutUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_USERS);
        db.close();
    }

    /**
     * Mutable holder for the fields of one row as returned by getUserProfile; it carries no id,
     * user_key, google_id, status or created_at.
     */
    public static class UserProfile {
        public String phone;
        public String username;
        public String email;
        public String subscriptionLevel;
        public String purchaseDate;
        public String expiryDate;
        public int coins;
        public int score;
        public int trophies;
        public int level;

        public UserProfile(String phone, String username, String email, String subscriptionLevel, String purchaseDate,
                           String expiryDate, int coins, int score, int trophies, int level) {
            this.phone = phone;
            this.username = username;
            this.email = email;
            this.subscriptionLevel = subscriptionLevel;
            this.purchaseDate = purchaseDate;
            this.expiryDate = expiryDate;
            this.coins = coins;
            this.score = score;
            this.trophies = trophies;
            this.level = level;
        }
    }
}
