/*
 * Turns the errand-request maps built by FragmentTrack into list rows showing errand id, name,
 * start and stop, and creation time, and opens Errand_list for a tapped row's errand id. getView
 * creates a fresh row and ViewHolder on each call and binds it from data at that position; the
 * shared fields holder and resultp only ever hold the last row's values.
 */
package app.com.boiboi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter_current extends BaseAdapter {

    /**
     * The list FragmentTrack built; the adapter keeps that reference, so getCount follows its
     * size.
     */
    ArrayList<HashMap<String, String>> data;
    Context context;
    ViewHolder holder;
    HashMap<String, String> resultp = new HashMap<>();
    LayoutInflater inflater;

    public ListViewAdapter_current(Context context,
                                   ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        // One row per map; an empty list shows no rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position; convertView is not reused
        View itemView = null;
        if (itemView == null) {

            // Get the layout from list_item_completed.xml
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_item_completed, parent, false);
            // Get the position
            resultp = data.get(position);
            // Locate the TextViews in the row layout

            holder = new ViewHolder();
            holder.errand_id = (TextView) itemView.findViewById(R.id.errand_id);
            holder.errand_name = (TextView) itemView.findViewById(R.id.errand_name);
            holder.errand_content = (TextView) itemView.findViewById(R.id.errand_content);
            holder.errand_time = (TextView) itemView.findViewById(R.id.errand_time);

            holder.errand_id.setText(resultp.get(FragmentTrack.ERRAND_ID));
            holder.errand_name.setText(resultp.get(FragmentTrack.ERRAND_NAME));
            // Start and stop are joined on one line, e.g. "START: A STOP: B"; a missing key prints
            // as null.
            holder.errand_content
                    .setText("START: " + resultp.get(FragmentTrack.ERRAND_START) + " STOP: " + resultp.get(FragmentTrack.ERRAND_STOP));

            holder.errand_time.setText(resultp.get(FragmentTrack.ERRAND_CREATED_AT));




        }
        else {
            holder = (ViewHolder) itemView.getTag();
        }
        // position is final so the listener captures it, and resultp is re-read at click time
        // because by then the field may hold another row's map.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Get the position
                resultp = data.get(position);
                Intent intent = new Intent(context, Errand_list.class);
                // The flag lets the activity start from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Errand_list receives the errand_id value, not the row's own id field.
                intent.putExtra("errand_id", resultp.get(FragmentTrack.ERRAND_ID));
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    /**
     * Row views, used only while binding the row they were created for.
     */
    static class ViewHolder {
        TextView errand_id;
        TextView errand_name;
        TextView errand_content;
        TextView errand_time;

    }
}
