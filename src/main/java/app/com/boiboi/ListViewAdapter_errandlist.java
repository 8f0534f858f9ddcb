/*
 * Turns errand-item maps keyed by Errand_list's constants into rows showing description and
 * location, with a green tick for items whose status is exactly complete. Tapping a completed item
 * opens MapActivity with that item's latitude, longitude, rider id and location; any other status
 * shows a toast instead. getView builds a fresh row on each call from data at its position, and
 * the shared resultp field is reloaded inside the click listener so a tap always uses its own row.
 */
package app.com.boiboi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter_errandlist extends BaseAdapter {

    /**
     * Kept by reference from the caller; getCount and every getView read it directly.
     */
    ArrayList<HashMap<String, String>> data;
    Context context;
    ViewHolder holder;
    HashMap<String, String> resultp = new HashMap<>();
    LayoutInflater inflater;

        public ListViewAdapter_errandlist(Context context,
                                          ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            // One row per map; an empty list shows nothing.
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

                // Get the layout from list_item_errand_list.xml
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.list_item_errand_list, parent, false);
                // Get the position
                resultp = data.get(position);
                // Locate the views in the row layout

                holder = new ViewHolder();
                holder.errand_description = (TextView) itemView.findViewById(R.id.errand_description);
                holder.errand_location = (TextView) itemView.findViewById(R.id.errand_location);
                holder.errandTick = (ImageView) itemView.findViewById(R.id.errandTick);

                holder.errand_description.setText(resultp.get(Errand_list.ERRAND_DESCRIPTION));
                holder.errand_location.setText(resultp.get(Errand_list.ERRAND_LOCATION));
                // Every map needs a status entry, since equals is called on its value. The match
                // is case-sensitive, so only the exact text complete sets the tick; other values
                // keep the layout's default image.
                if(resultp.get(Errand_list.ERRAND_LIST_STATUS).equals("complete")){
                    holder.errandTick.setImageResource(R.mipmap.greentick);
                }

            }
            else {
                holder = (ViewHolder) itemView.getTag();
            }
            // Captures the final position so the tap reads the right map even after other rows
            // were bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Get the position
                    resultp = data.get(position);
                    // Repeats the status test so that tapping matches the tick shown: only rows
                    // with a tick open the map.
                    if(resultp.get(Errand_list.ERRAND_LIST_STATUS).equals("complete")){
                        Intent intent = new Intent(context, MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // All four extras are passed as the strings stored in the map, so
                        // MapActivity receives the coordinates as text.
                        intent.putExtra("latitude", resultp.get(Errand_list.ERRAND_LATITUDE));
                        intent.putExtra("longitude", resultp.get(Errand_list.ERRAND_LONGITUDE));
                        intent.putExtra("riderid", resultp.get(Errand_list.ERRAND_RIDER));
                        intent.putExtra("location", resultp.get(Errand_list.ERRAND_LOCATION));
                        context.startActivity(intent);
                    } else {
                        // Any status other than complete, including other spellings, ends here.
                        Toast.makeText(context, "Errand has not been completed yet!", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            return itemView;
        }

        /**
         * Row views, filled only while binding their own row.
         */
        static class ViewHolder {
            TextView errand_description;
            TextView errand_location;
            ImageView errandTick;

        }
    }
