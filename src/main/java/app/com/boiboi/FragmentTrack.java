/*
 * Lists the signed-in user's errand requests fetched from the server. onCreateView reads the phone
 * number from DatabaseHandler. Only when ConnectionDetector reports a connection does it call
 * sendRequest, which queues a tagged Volley string request for that phone on a new disk-cached
 * queue and shows the progress header. The success callback passes the body to showJSON, which
 * maps each element of the "errand_request" array to a string map and binds the list to
 * ListViewAdapter_current; both callbacks hide the header. onDestroyView cancels what is still
 * queued and stops the queue.
 */
package app.com.boiboi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class FragmentTrack extends Fragment {

    /**
     * Map keys that ListViewAdapter_current reads rows by. showJSON writes the same names as
     * literals, so the two must change together.
     */
    static String ID = "id";
    static String ERRAND_ID = "errand_id";
    static String ERRAND_NAME = "errand_name";
    static String ERRAND_RIDER = "errand_rider";
    static String ERRAND_START = "errand_start";
    static String ERRAND_STOP = "errand_stop";
    static String ERRAND_CREATED_AT = "errand_created_at";
    EditText editText;
    Button button;
    View rootView;
    ListView listview;
    ProgressDialog mProgressDialog;
    ListViewAdapter_current adapter;
    ArrayList<HashMap<String, String>> arraylist;
    JSONObject jsonobject;
    JSONArray jsonarray;
    RequestQueue requestQueue;
    StringRequest stringRequest;
    LinearLayout linlaHeaderProgress;
    String phone;

    /**
     * Each fragment owns its own queue, so even though FragmentNotifications uses the same tag
     * text, cancelAll(TAG) here reaches only this fragment's requests.
     */
    public static final String TAG = "MyTag";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_track, container, false);

        DatabaseHandler db = DatabaseHandler.getDatabaseHandler(getActivity());
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.isUserLoggedIn(getActivity());
        // Must be set before sendRequest builds the URL from it.
        phone = db.getPhone();

        listview = (ListView) rootView.findViewById(R.id.listview);
        linlaHeaderProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);


        ConnectionDetector cd = new ConnectionDetector(getActivity());
        // With no connection no request is made and the list stays without an adapter.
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

        // A null phone becomes the text null in the query through string concatenation.
        String JSON_URL = "http://errands.example/app/errand/track_errand_request.php?phone=" + phone;

        stringRequest = new StringRequest(JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread, so the list is bound directly and the header hidden
                // after.
                showJSON(response);
                linlaHeaderProgress.setVisibility(View.GONE);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clears the rest of this queue's TAG requests before the toast.
                        requestQueue.cancelAll(TAG);
                        Toast.makeText(getActivity(), "Internet connection is down", Toast.LENGTH_LONG).show();
                        linlaHeaderProgress.setVisibility(View.GONE);
                    }
                });

        stringRequest.setTag(TAG);
        // First attempt times out after 30000 ms; retries follow Volley's default count and
        // backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.stop(); // replaced below by the queue with the larger cache

        // 1024 * 1024 * 100 bytes gives a 100 MiB cache in the app cache directory.
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024 * 100);
        requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        // The queue must be started for the request added next to be dispatched.
        requestQueue.start();
        requestQueue.add(stringRequest);
        // The response and error callbacks both hide this again.
        linlaHeaderProgress.setVisibility(View.VISIBLE);

    }


    /**
     * Replaces arraylist on each response, so rows are never merged with an earlier load.
     */
    private void showJSON(String response) {
        jsonobject = null;
        arraylist = new ArrayList<HashMap<String, String>>();
        try {
            jsonobject = new JSONObject(response);
            jsonarray = jsonobject.getJSONArray("errand_request");

            // One map per element; a missing key makes getString throw and stops the loop there.
            for (int i = 0; i < jsonarray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                jsonobject = jsonarray.getJSONObject(i);
                // Retrive JSON Objects
                map.put("id", jsonobject.getString("id"));
                map.put("errand_id", jsonobject.getString("errand_id"));
                map.put("errand_name", jsonobject.getString("errand_name"));
                map.put("errand_rider", jsonobject.getString("errand_rider"));
                map.put("errand_start", jsonobject.getString("errand_start"));
                map.put("errand_stop", jsonobject.getString("errand_stop"));
                map.put("errand_created_at", jsonobject.getString("errand_created_at"));
                // Set the JSON Objects into the array
                arraylist.add(map);

            }

        } catch (JSONException e) {
            // Only logged; the adapter is still bound below with the rows parsed before the error,
            // possibly none.
            e.printStackTrace();
        }
        // Pass the results into the adapter
        adapter = new ListViewAdapter_current(getActivity(), arraylist);
        // Set the adapter to the ListView
        listview.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Null when sendRequest never ran, for example when offline at creation.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            // Ends the dispatcher threads started in sendRequest.
            requestQueue.stop();
        }
        super.onDestroyView();
    }

}
