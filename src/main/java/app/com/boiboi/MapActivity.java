/*
 * Turns the latitude, longitude and location extras into a geo: URI and hands it to whatever app
 * handles ACTION_VIEW. It then finishes at once, so it never shows a screen of its own.
 */
package app.com.boiboi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows where an errand item was done: the place is handed to the device's map app.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String latitude = i.getStringExtra("latitude");
        String longitude = i.getStringExtra("longitude");
        String location = i.getStringExtra("location");

        // Only the label is percent-encoded. For example, 6.4541, 3.3947 and "Central Market" give
        // geo:6.4541,3.3947?q=6.4541,3.3947(Central%20Market).
        Uri place = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + ","
                + longitude + "(" + Uri.encode(location) + ")");
        startActivity(new Intent(Intent.ACTION_VIEW, place));
        finish();
    }
}
