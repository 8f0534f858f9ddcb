/*
 * Turns the notification maps from FragmentNotifications into rows of title, message and time, and
 * routes taps by the notification tag. An approved tag opens ErrandUpdate, an assigned tag opens
 * ViewRider with the message as well, and any other tag does nothing. getView makes a fresh row
 * and ViewHolder per call, and the click listener re-reads the map for its captured position at
 * tap time.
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

public class ListViewAdapter_notifications extends BaseAdapter {

    /**
     * The list FragmentNotifications built, held by reference.
     */
    ArrayList<HashMap<String, String>> data;
    Context context;
    ViewHolder holder;
    HashMap<String, String> resultp = new HashMap<>();
    LayoutInflater inflater;

    public ListViewAdapter_notifications(Context context,
                                         ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        // One row per notification map; an empty list shows none.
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

            // Get the layout from list_item_notifications.xml
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_item_notifications, parent, false);
            // Get the position
            resultp = data.get(position);
            // Locate the TextViews in the row layout

            holder = new ViewHolder();
            holder.notifications_title = (TextView) itemView.findViewById(R.id.notify_title);
            holder.notifications_message = (TextView) itemView.findViewById(R.id.notify_message);
            holder.notifications_time = (TextView) itemView.findViewById(R.id.notify_time);

            // Keys come from FragmentNotifications' constants, which match the literals showJSON
            // stores under.
            holder.notifications_title.setText(resultp.get(FragmentNotifications.NOTIFICATION_TITLE));
            holder.notifications_message.setText(resultp.get(FragmentNotifications.NOTIFICATION_MESSAGE));
            holder.notifications_time.setText(resultp.get(FragmentNotifications.NOTIFICATION_TIME));




        }
        else {
            holder = (ViewHolder) itemView.getTag();
        }
        // The listener captures the final position, so each row opens its own notification.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Get the position
                resultp = data.get(position);
                // Every map needs a tag entry, since equals is called on its value; the match is
                // exact and case-sensitive.
                if(resultp.get(FragmentNotifications.NOTIFICATION_TAG).equals("approved")) {
                    Intent intent = new Intent(context, ErrandUpdate.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both the tag and its id are passed on, so the target activity can tell which
                    // record the notification refers to.
                    intent.putExtra("notification_tag", resultp.get(FragmentNotifications.NOTIFICATION_TAG));
                    intent.putExtra("notification_tag_id", resultp.get(FragmentNotifications.NOTIFICATION_TAG_ID));
                    context.startActivity(intent);
                } else if (resultp.get(FragmentNotifications.NOTIFICATION_TAG).equals("assigned")){

                    Intent intent = new Intent(context, ViewRider.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("notification_tag", resultp.get(FragmentNotifications.NOTIFICATION_TAG));
                    intent.putExtra("notification_tag_id", resultp.get(FragmentNotifications.NOTIFICATION_TAG_ID));
                    // Only the assigned path also forwards the message text.
                    intent.putExtra("notification_message", resultp.get(FragmentNotifications.NOTIFICATION_MESSAGE));
                    context.startActivity(intent);
                }

            }
        });

        return itemView;
    }

    /**
     * Row views, filled only while binding their own row.
     */
    static class ViewHolder {
        TextView notifications_title;
        TextView notifications_message;
        TextView notifications_time;

    }
}
