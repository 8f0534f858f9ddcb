/*
 * Fetches the update requests of one errand from the server and lists them. onCreate reads the
 * errand id from the notification extra and, when the connection check passes, calls sendRequest,
 * which builds a fresh Volley queue, queues a GET and shows the progress header. The success
 * callback hands the raw text to showJSON, which turns each array entry into a string map and
 * binds the list to a new adapter, and both callbacks hide the header. onDestroy cancels every
 * request tagged TAG so no late callback reaches the finished screen.
 */
package app.com.boiboi;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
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

public class ErrandUpdate  extends AppCompatActivity {



    // Log tag
    public static final String TAG = "MyTag";

    // Declare Variables
    ListView listview;
    ListViewAdapter_update_errand adapter;
    ProgressDialog mProgressDialog;
    ArrayList<HashMap<String, String>> arraylist;
    JSONArray jsonarray;
    JSONObject jsonobject;
    String phone;

    LinearLayout linlaHeaderProgress;

    /**
     * Each key is read from a JSON entry and stored under the same name in the row map, so
     * whatever reads the rows has to use these strings.
     */
    static String ID = "id";
    static String ERRAND_ID = "errand_id";
    static String ERRAND_NAME = "errand_name";
    static String ERRAND_RIDER = "errand_rider";
    static String ERRAND_START = "errand_start";
    static String ERRAND_STOP = "errand_stop";
    static String ERRAND_CREATED_AT = "errand_created_at";

    RequestQueue requestQueue;
    StringRequest stringRequest;



    String errand_id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errand_update);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        DatabaseHandler db = DatabaseHandler.getDatabaseHandler(getApplicationContext());
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.isUserLoggedIn(getApplicationContext());

        phone = db.getPhone();







        // The id comes from the "notification_tag_id" extra, not "errand_id" as on the other
        // errand screens, and is null when that extra is absent.
        errand_id = getIntent().getStringExtra("notification_tag_id");



        // Locate the ListView in the layout
        listview = (ListView) findViewById(R.id.listview);

        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);




        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // With no connection only a toast appears: no request is sent, requestQueue stays null and
        // the list stays empty.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            sendRequest();
        }








    }



    private void sendRequest() {

        // Uri.encode keeps the id a single query value, so "7&x" is sent as "7%26x".
        String JSON_URL = "http://app-server.example/app/errand/client_update_errand_request.php?errand_id=" + Uri.encode(errand_id);

        stringRequest = new StringRequest(JSON_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                showJSON(response);
                linlaHeaderProgress.setVisibility(View.GONE);

            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error

                        requestQueue.cancelAll(TAG);


                        // Reached once the retry policy gives up; every kind of VolleyError,
                        // timeout or server status alike, gets this same toast.
                        Toast.makeText(getApplicationContext(), "Internet connection is down", Toast.LENGTH_LONG).show();
                        linlaHeaderProgress.setVisibility(View.GONE);



                    }
                });



        stringRequest.setTag(TAG);
        // Each attempt may wait 30000 ms before timing out; retry count and backoff multiplier
        // keep Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.stop(); // replaced below by the queue with the larger cache

        // The disk cache may grow to 100 * 1024 * 1024 = 104,857,600 bytes under the app cache
        // directory.
        Cache cache = new DiskBasedCache(getApplicationContext().getCacheDir(), 100 * 1024 * 1024);
        Network network = new BasicNetwork(new HurlStack());

        requestQueue = new RequestQueue(cache, network);

        requestQueue.start();
        requestQueue.add(stringRequest);

        linlaHeaderProgress.setVisibility(View.VISIBLE);

    }


    private void showJSON(String response) {
        jsonobject = null;
        // A new list for every response, so a repeated call never appends to old rows.
        arraylist = new ArrayList<HashMap<String, String>>();
        try {
            // getString throws JSONException for a missing key, so one incomplete entry ends the
            // loop and only the entries before it are kept.
            jsonobject = new JSONObject(response);
            // Locate the array name in JSON
            jsonarray = jsonobject.getJSONArray("errand_request");

            for (int i = 0; i < jsonarray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                jsonobject = jsonarray.getJSONObject(i);


                map.put(ID, jsonobject.getString(ID));
                map.put(ERRAND_ID, jsonobject.getString(ERRAND_ID));
                map.put(ERRAND_NAME, jsonobject.getString(ERRAND_NAME));
                map.put(ERRAND_RIDER, jsonobject.getString(ERRAND_RIDER));
                map.put(ERRAND_START, jsonobject.getString(ERRAND_START));
                map.put(ERRAND_STOP, jsonobject.getString(ERRAND_STOP));
                map.put(ERRAND_CREATED_AT, jsonobject.getString(ERRAND_CREATED_AT));


                arraylist.add(map);
            }
        } catch (JSONException e) {
            // The failure is only printed; execution falls through and the adapter is still built
            // from the rows gathered so far, possibly none.
            e.printStackTrace();
        }

        // Pass the results into the adapter
        adapter = new ListViewAdapter_update_errand(getApplicationContext(), arraylist);

        // Set the adapter to the ListView
        listview.setAdapter(adapter);


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;

        } else
            return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Null when onCreate skipped sendRequest; cancelling by TAG before stopping keeps pending
        // responses from reaching the destroyed screen.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
