/*
 * Builds the launcher screen: a ViewPager fed by Pages. Pages is a small adapter over two parallel
 * arrays, so position i shows pages[i] under the title titles[i]. WelcomeActivity reuses Pages for
 * its own fragments.
 */
package app.com.boiboi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: the Track, Notifications and Settings pages.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The three fragments are created anew on each onCreate and handed out by getItem. The two
        // arrays must have the same length and order.
        viewPager.setAdapter(new Pages(getSupportFragmentManager(),
                new Fragment[]{new FragmentTrack(), new FragmentNotifications(), new FragmentSettings()},
                new String[]{"Track", "Notifications", "Settings"}));
    }

    /**
     * Fixed pages of a ViewPager, each with its title.
     */
    static class Pages extends FragmentPagerAdapter {

        Fragment[] pages;
        String[] titles;

        Pages(FragmentManager fm, Fragment[] pages, String[] titles) {
            super(fm);
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks getItem only for positions whose fragment the
            // FragmentManager doesn't already hold.
            return pages[position];
        }

        @Override
        public int getCount() {
            // The count follows pages alone, so a titles array shorter than pages makes
            // getPageTitle throw ArrayIndexOutOfBoundsException.
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
