/*
 * Shows the signed-in user's notifications in a list fetched from the server. onCreateView
 * inflates the layout and reads the phone number from DatabaseHandler. Only when
 * ConnectionDetector reports a connection does it call sendRequest, which builds a tagged Volley
 * string request for that phone, adds it to a fresh request queue and shows the progress header.
 * The success callback passes the body to showJSON, which turns each element of the
 * "notifications" array into a string map and binds the list to ListViewAdapter_notifications;
 * both callbacks hide the header. onDestroyView cancels anything still queued under TAG and stops
 * the queue.
 */
package app.com.boiboi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotifications extends Fragment{

    /**
     * Map keys that ListViewAdapter_notifications reads rows by. showJSON writes the same names as
     * literals, so a rename here must also be made there.
     */
    static String NOTIFICATION_ID = "id";
    static String NOTIFICATION_TITLE = "notifications_title";
    static String NOTIFICATION_MESSAGE = "notifications_message";
    static String NOTIFICATION_TIME = "notifications_time";
    static String NOTIFICATION_TAG = "notifications_tag";
    static String NOTIFICATION_TAG_ID = "notifications_tag_id";
    View rootView;
    ListView listview;
    ProgressDialog mProgressDialog;
    ListViewAdapter_notifications adapter;
    ArrayList<HashMap<String, String>> arraylist;
    JSONObject jsonobject;
    JSONArray jsonarray;
    RequestQueue requestQueue;
    StringRequest stringRequest;
    LinearLayout linlaHeaderProgress;
    String phone;

    /**
     * Set on every request so cancelAll(TAG), in the error handler and in onDestroyView, can drop
     * them as a group.
     */
    public static final String TAG = "MyTag";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        listview = (ListView) rootView.findViewById(R.id.notifyList);
        linlaHeaderProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);

        DatabaseHandler db = DatabaseHandler.getDatabaseHandler(getActivity());
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.isUserLoggedIn(getActivity());
        // The phone number is the only per-user value in the request URL, so it must be read
        // before sendRequest runs.
        phone = db.getPhone();


        ConnectionDetector cd = new ConnectionDetector(getActivity());
        // With no connection nothing is sent, the list gets no adapter and the progress header
        // keeps the visibility the layout gives it.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity(),
                    "No Internet Connection",
                    Toast.LENGTH_SHORT).show();

        } else {
            sendRequest();
        }

        return rootView;
    }

    private void sendRequest() {

        // phone from onCreateView is appended as the query value; string concatenation turns a
        // null phone into the text null.
        String JSON_URL = "http://errands.example/app/notifications/get_notifications.php?phone=" + phone;

        stringRequest = new StringRequest(JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers responses on the main thread, so the list and header can be
                // touched directly here.
                showJSON(response);
                linlaHeaderProgress.setVisibility(View.GONE);

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Drops any other request still queued under TAG before reporting the
                        // failure.
                        requestQueue.cancelAll(TAG);
                        Toast.makeText(getActivity(), "Internet connection is down", Toast.LENGTH_LONG).show();
                        linlaHeaderProgress.setVisibility(View.GONE);
                    }
                });

        stringRequest.setTag(TAG);
        // Initial timeout of 30000 ms, with Volley's default retry count and a backoff multiplier
        // that grows the timeout on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.stop(); // replaced below by the queue with the larger cache

        // Disk cache in the app cache directory capped at 1024 * 1024 * 100 = 104,857,600 bytes
        // (100 MiB).
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024 * 100);
        requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        // Starting the queue launches its dispatcher threads; without it the added request would
        // never be processed.
        requestQueue.start();
        requestQueue.add(stringRequest);
        // Shown once the request is queued; either callback hides it again.
        linlaHeaderProgress.setVisibility(View.VISIBLE);

    }


    /**
     * Builds a new arraylist on every response, so rows from an earlier load are never kept.
     */
    private void showJSON(String response) {
        jsonobject = null;
        arraylist = new ArrayList<HashMap<String, String>>();
        try {
            jsonobject = new JSONObject(response);
            jsonarray = jsonobject.getJSONArray("notifications");

            // Each array element becomes one map, and getString throws JSONException if a key is
            // missing, which ends the loop at that element.
            for (int i = 0; i < jsonarray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                jsonobject = jsonarray.getJSONObject(i);
                // Retrive JSON Objects
                map.put("id", jsonobject.getString("id"));
                map.put("notifications_title", jsonobject.getString("notifications_title"));
                map.put("notifications_message", jsonobject.getString("notifications_message"));
                map.put("notifications_title", jsonobject.getString("notifications_title"));
                map.put("notifications_time", jsonobject.getString("notifications_time"));
                map.put("notifications_tag", jsonobject.getString("notifications_tag"));
                map.put("notifications_tag_id", jsonobject.getString("notifications_tag_id"));

                // Set the JSON Objects into the array
                arraylist.add(map);

            }

        } catch (JSONException e) {
            // The exception is only logged. Execution falls through to the adapter binding with
            // whatever rows were added, so a body without the notifications array gives an empty
            // list.
            e.printStackTrace();
        }
        // Pass the results into the adapter
        adapter = new ListViewAdapter_notifications(getActivity(), arraylist);
        // Set the adapter to the ListView
        listview.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // requestQueue is null when no request was ever sent, for example when there was no
        // connection at creation.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            // Stopping ends the dispatcher threads of the queue that sendRequest created.
            requestQueue.stop();
        }
        super.onDestroyView();
    }

}
