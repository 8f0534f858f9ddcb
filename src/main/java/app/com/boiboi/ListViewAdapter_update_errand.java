/*
 * Reuses the parent adapter's row views and adds a tap handler that opens Errand_update_list for
 * the tapped errand, passing its id under "errand_id".
 */
package app.com.boiboi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of ListViewAdapter_current; a tap opens the errand for approval.
 */
public class ListViewAdapter_update_errand extends ListViewAdapter_current {

    public ListViewAdapter_update_errand(Context context,
                                         ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent builds or recycles the row. The listener is set again on every call because a
        // recycled view would otherwise keep the listener bound to its old position.
        View itemView = super.getView(position, convertView, parent);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, Errand_update_list.class);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The id is looked up in the row's map under ErrandUpdate.ERRAND_ID, using the
                // position captured when this view was bound.
                intent.putExtra("errand_id", data.get(position).get(ErrandUpdate.ERRAND_ID));
                context.startActivity(intent);
            }
        });
        return itemView;
    }
}
