/*
 * Shows the items of one errand and lets the user accept or decline it. onCreate wires the two
 * buttons and, if the connection check passes, sendRequest loads the list by GET through a new
 * Volley queue, with showJSON turning each JSON entry into a row map. Accept asks for
 * confirmation, then approveTrip POSTs the errand id behind a blocking progress dialog until a
 * callback closes it; success opens MainActivity and ends this screen. Decline opens
 * Decline_reason with the errand id and sends nothing itself. onDestroy cancels tagged requests
 * and stops the queue.
 */
package app.com.boiboi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Errand_update_list  extends AppCompatActivity {



    // Log tag
    public static final String TAG = "MyTag";

    // Declare Variables
    ListView listview;
    ListViewAdapter_update_errand_list adapter;
    ProgressDialog mProgressDialog;
    ArrayList<HashMap<String, String>> arraylist;
    JSONArray jsonarray;
    JSONObject jsonobject;



    LinearLayout linlaHeaderProgress;

    /**
     * Keys shared by the JSON entries and the row maps given to the adapter; six fields are kept
     * per item.
     */
    static String ID = "id";
    static String ERRAND_ID = "errand_id";
    static String ERRAND_LIST_ID = "errand_list_id";
    static String ERRAND_LIST_STATUS = "errand_list_status";
    static String ERRAND_DESCRIPTION = "errand_description";
    static String ERRAND_LOCATION = "errand_location";

    /**
     * One queue serves both the list GET and the approval POST when the GET was sent; it stays
     * null if onCreate found no connection.
     */
    RequestQueue requestQueue;
    StringRequest stringRequest;

    Button btnAccept;
    Button btnDecline;


    String errand_id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errand_update_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Null if the intent lacks the extra; the same value is later forwarded to Decline_reason
        // and posted by approveTrip.
        errand_id = getIntent().getStringExtra("errand_id");



        // Locate the ListView in the layout
        listview = (ListView) findViewById(R.id.listview);

        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnDecline = (Button) findViewById(R.id.btnDecline);




        btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                // Checked again on every tap, since the connection may have changed after the list
                // loaded; on failure no dialog appears.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Errand_update_list.this);
                    builder.setTitle("Confirm");
                    builder.setMessage("Accepting the errand will let the riders start with their duties.");

                    // Only YES sends the approval; NO has a null listener, which just closes the
                    // dialog.
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            approveTrip();

                        }
                    });
                    builder.setNegativeButton("NO", null);
                    builder.show();


                }
            }
        });

        btnDecline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {



                    // Declining runs no connection check and sends nothing here; the id travels to
                    // the next screen as the "errand_id" extra.
                    Intent reg = new Intent(Errand_update_list.this, Decline_reason.class);
                    reg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reg.putExtra("errand_id", errand_id);
                    startActivity(reg);

            }
        });


        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            // Without a connection the buttons still work, but the list is never requested.
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

        } else {

            sendRequest();
        }








    }



    private void sendRequest() {

        // Same endpoint and escaping as the item list screen; an id like "7&x" is sent as "7%26x".
        String JSON_URL = "http://app-server.example/app/errand/track_errand_list.php?errand_id=" + Uri.encode(errand_id);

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


                        // Reached only after the retry policy gives up; every kind of VolleyError
                        // shows the same toast.
                        Toast.makeText(getApplicationContext(), "Internet connection is down", Toast.LENGTH_LONG).show();
                        linlaHeaderProgress.setVisibility(View.GONE);



                    }
                });



        stringRequest.setTag(TAG);
        // 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.stop(); // replaced below by the queue with the larger cache

        // Cache cap is 100 * 1024 * 1024 = 104,857,600 bytes in the app cache directory.
        Cache cache = new DiskBasedCache(getApplicationContext().getCacheDir(), 100 * 1024 * 1024);
        Network network = new BasicNetwork(new HurlStack());

        requestQueue = new RequestQueue(cache, network);

        // Started here, and approveTrip later reuses this same queue instead of building another.
        requestQueue.start();
        requestQueue.add(stringRequest);

        linlaHeaderProgress.setVisibility(View.VISIBLE);

    }


    private void showJSON(String response) {
        jsonobject = null;
        // Reset each time so a second response replaces the rows instead of adding to them.
        arraylist = new ArrayList<HashMap<String, String>>();
        try {
            jsonobject = new JSONObject(response);
            // Locate the array name in JSON
            jsonarray = jsonobject.getJSONArray("errand_list");

            for (int i = 0; i < jsonarray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                jsonobject = jsonarray.getJSONObject(i);


                // getString throws JSONException when a key is missing, which ends the loop and
                // keeps only earlier rows.
                map.put(ID, jsonobject.getString(ID));
                map.put(ERRAND_ID, jsonobject.getString(ERRAND_ID));
                map.put(ERRAND_LIST_ID, jsonobject.getString(ERRAND_LIST_ID));
                map.put(ERRAND_LIST_STATUS, jsonobject.getString(ERRAND_LIST_STATUS));
                map.put(ERRAND_DESCRIPTION, jsonobject.getString(ERRAND_DESCRIPTION));
                map.put(ERRAND_LOCATION, jsonobject.getString(ERRAND_LOCATION));



                arraylist.add(map);
            }
        } catch (JSONException e) {
            // The failure is only printed; the adapter is built from whatever rows were gathered,
            // possibly none.
            e.printStackTrace();
        }

        // Pass the results into the adapter
        adapter = new ListViewAdapter_update_errand_list(getApplicationContext(), arraylist);

        // Set the adapter to the ListView
        listview.setAdapter(adapter);


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;

        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the approval as a form POST and blocks the screen with a progress dialog until one of
     * the callbacks closes it.
     */
    private void approveTrip() {




        stringRequest = new StringRequest(Request.Method.POST, "http://app-server.example/app/errand/approve_trip.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // On success the user goes to MainActivity and this screen is finished;
                        // the response body is only logged.
                        Intent i = new Intent(Errand_update_list.this, MainActivity.class);
                        startActivity(i);
                        finish();
                        Log.d("Response", response);
                        Toast.makeText(getApplicationContext(), "Trip started", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the dialog is not cancelable, so close it here
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Internet connection is down", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads getParams when it builds the POST body, giving a single form field
                // named errand_id.
                Map<String, String> params = new HashMap<String, String>();



                params.put("errand_id",errand_id);

                return params;
            }

        };

        stringRequest.setTag(TAG);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley.newRequestQueue returns an already started queue, so the POST runs even when
        // onCreate never built one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // Volley delivers callbacks on the main thread, so they run only after this method
        // returns, by which time mProgressDialog is assigned.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Approving Errand ...");
        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so back cannot close it; only the two listeners dismiss it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();



    }

    @Override
    protected void onDestroy() {
        // Cancelling by TAG stops pending list or approval responses from reaching the destroyed
        // activity before the queue threads stop.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
