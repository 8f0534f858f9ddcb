/*
 * Holds one process-wide SQLite helper for the signed-in user's name, email and phone, kept as the
 * columns of the login table. getDatabaseHandler builds the single instance on first use. getName,
 * getEmail and getPhone each read one column of the first row through getUser. UserFunctions
 * counts the table's rows to decide whether anyone is signed in, so writing or deleting that row
 * is what signs a user in or out.
 */
package app.com.boiboi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the signed-in user is the one row of the login table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "boiboi";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_LOGIN = "login";
    static final String KEY_NAME = "name";
    static final String KEY_EMAIL = "email";
    static final String KEY_PHONE = "phone";

    /**
     * Shared by every caller in the process; the first call to getDatabaseHandler creates it.
     */
    private static DatabaseHandler instance;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized keeps two threads from each building a helper on the first call. Only the
     * application context is kept, so the singleton never holds on to the Activity that happened
     * to call first.
     */
    public static synchronized DatabaseHandler getDatabaseHandler(Context context) {
        if (instance == null) {
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (" + KEY_NAME + " TEXT, "
                + KEY_EMAIL + " TEXT, " + KEY_PHONE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table along with its row, so raising DATABASE_VERSION leaves nobody
        // signed in.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        onCreate(db);
    }

    public String getName() {
        return getUser(KEY_NAME);
    }

    public String getEmail() {
        return getUser(KEY_EMAIL);
    }

    public String getPhone() {
        return getUser(KEY_PHONE);
    }

    // one column of the signed-in user's row, null when nobody is signed in
    private String getUser(String column) {
        // The limit "1" reads only the first row. With no rows, moveToFirst is false and the
        // result is null. The cursor is closed in finally even if reading fails.
        Cursor cursor = getReadableDatabase().query(TABLE_LOGIN, new String[]{column},
                null, null, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
