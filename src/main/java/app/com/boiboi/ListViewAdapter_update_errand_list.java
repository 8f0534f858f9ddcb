/*
 * Adds nothing to ListViewAdapter_errandlist; it passes the context and rows straight through. Any
 * change to how these rows look or respond therefore belongs in the parent.
 */
package app.com.boiboi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of an errand that waits for approval, shown as ListViewAdapter_errandlist shows them.
 */
public class ListViewAdapter_update_errand_list extends ListViewAdapter_errandlist {

    public ListViewAdapter_update_errand_list(Context context,
                                              ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }
}
