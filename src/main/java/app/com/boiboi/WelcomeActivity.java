/*
 * Shows the seven walkthrough fragments in a ViewPager, reusing MainActivity.Pages.
 */
package app.com.boiboi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The walkthrough, opened by Help on the Settings page.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The array order is the swipe order, first to seventh; the test checks the class at each
        // position.
        Fragment[] pages = {new Walkthrough_fragment_one(), new Walkthrough_fragment_two(),
                new Walkthrough_fragment_three(), new Walkthrough_fragment_four(),
                new Walkthrough_fragment_five(), new Walkthrough_fragment_six(),
                new Walkthrough_fragment_seven()};
        // new String[pages.length] holds only nulls. It keeps titles as long as pages, so
        // getPageTitle returns null instead of throwing.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // the pages have no titles
        viewPager.setAdapter(new MainActivity.Pages(getSupportFragmentManager(), pages,
                new String[pages.length]));
    }
}
