/*
 * Shows the rider tied to a tapped notification. onCreate reads the notification extras, shows the
 * message at once, and calls sendRequest to fetch the rider by id. The response goes to showJSON,
 * which parses the first rider and fills the image and text views. requestQueue is shared by the
 * error listener and onDestroy, which both cancel by TAG.
 */
package app.com.boiboi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the notification's message and the rider that get_rider.php returns for the rider id in
 * the notification extras. The button only finishes the activity.
 */
public class ViewRider extends AppCompatActivity {

    /**
     * This is MainActivity's class name, not this class's. It tags the request so that
     * cancelAll(TAG) finds it.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    ArrayList<HashMap<String, String>> arraylist;

    RequestQueue requestQueue;
    StringRequest stringRequest;
    JSONObject jsonobject;
    JSONArray jsonarray;
    TextView tvName;
    TextView tvID;
    TextView errandtask;
    ImageView profile_picture;
    Button button;

    /**
     * showJSON fills these from the response. Any field it fails to parse keeps its earlier value,
     * which is null before the first response.
     */
    String str_id, str_rider_name, str_rider_phone, str_rider_id, str_rider_image, rider_id, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_rider);


        profile_picture = (ImageView)findViewById(R.id.imageView);
        tvName=(TextView) findViewById(R.id.tvName);
        tvID=(TextView) findViewById(R.id.tvID);

        errandtask=(TextView) findViewById(R.id.errandtask);

        button = (Button)findViewById(R.id.button);


        Intent i=getIntent();

        // If the extra is absent, this is null, and concatenation puts the text "null" into the
        // request URL.
        rider_id=i.getStringExtra("notification_tag_id") ;

        message=i.getStringExtra("notification_message") ;

        errandtask.setText(message);

        sendRequest();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void sendRequest() {

        // rider_id is appended as-is, without URL encoding.
        String JSON_URL = "http://www.errands.example/app/rider/get_rider.php?riderid=" + rider_id;


        stringRequest = new StringRequest(JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast is the only feedback on failure. The name and id views keep
                        // their layout defaults.
                        requestQueue.cancelAll(TAG);
                        Toast.makeText(getApplicationContext(), "Internet connection is down", Toast.LENGTH_LONG).show();

                    }
                });


        stringRequest.setTag(TAG);
        // Each attempt times out after 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.stop(); // replaced below by the queue with the larger cache

        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB) of response cache in the app cache
        // directory.
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(),100 * 1024 * 1024);
        requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        // start() launches the dispatcher threads. Without it, the request added below would wait
        // forever.
        requestQueue.start();

        requestQueue.add(stringRequest);
    }

    private void showJSON(String response) {

        jsonobject = null;
        arraylist = new ArrayList<HashMap<String, String>>();

        try {
            jsonobject = new JSONObject(response);
            jsonarray = jsonobject.getJSONArray("rider");


            // Only the first rider in the array is used. An empty array throws JSONException,
            // which is caught below.
            JSONObject c = jsonarray.getJSONObject(0);

            str_id = c.getString("id");
            str_rider_name = c.getString("rider_name");
            str_rider_phone = c.getString("rider_phone");
            str_rider_image = c.getString("rider_image");
            str_rider_id = c.getString("rider_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Picasso shows the same mipmap while loading and on failure. fit() waits for the view to
        // be measured, and centerCrop() fills it.
        Picasso.with(this).
                load(str_rider_image).
                placeholder(R.mipmap.default_back_ash).
                fit().
                centerCrop().
                error(R.mipmap.default_back_ash).
                into(profile_picture);

        tvName.setText(str_rider_name);
        // Shows the rider_id key, not the id key.
        tvID.setText(str_rider_id);

    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending callbacks from touching views of a destroyed activity,
        // and stop() ends the dispatcher threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
