/*
 * Decides sign-in by counting the rows of the login table in the shared DatabaseHandler. Any row
 * counts, whatever its contents.
 */
package app.com.boiboi;

import android.content.Context;
import android.database.DatabaseUtils;

public class UserFunctions {

    /**
     * A user is signed in when the login table holds a row.
     */
    public boolean isUserLoggedIn(Context context) {
        DatabaseHandler db = DatabaseHandler.getDatabaseHandler(context);
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHandler.TABLE_LOGIN) > 0;
    }
}
