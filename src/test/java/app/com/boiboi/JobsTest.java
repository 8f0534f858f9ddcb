package app.com.boiboi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseHandler.getDatabaseHandler(app).getWritableDatabase();
        db.delete("login", null, null);
        ContentValues user = new ContentValues();
        user.put("name", "Ada Obi");
        user.put("email", "ada@mail.example");
        user.put("phone", "08031234567");
        db.insert("login", null, user);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainActivityShowsTrackNotificationsAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        MainActivity.Pages pages = (MainActivity.Pages) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof FragmentTrack);
        assertTrue(pages.getItem(1) instanceof FragmentNotifications);
        assertTrue(pages.getItem(2) instanceof FragmentSettings);
        assertEquals("Track", pages.getPageTitle(0));
        assertEquals("Notifications", pages.getPageTitle(1));
        assertEquals("Settings", pages.getPageTitle(2));
    }

    @Test
    public void mapActivityHandsThePlaceToTheMapApp() {
        Intent place = new Intent(app, MapActivity.class)
                .putExtra("latitude", "6.4541").putExtra("longitude", "3.3947")
                .putExtra("riderid", "R7").putExtra("location", "Central Market");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, place).setup().get();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:6.4541,3.3947?q=6.4541,3.3947(Central%20Market)", view.getDataString());
        assertTrue(map.isFinishing());
    }

    @Test
    public void settingsShowsTheUserAndOpensHelpAndContact() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View settings = ((MainActivity.Pages) pager.getAdapter()).getItem(2).getView();
        assertEquals("Ada Obi", ((TextView) settings.findViewById(R.id.setName)).getText().toString());
        assertEquals("ada@mail.example", ((TextView) settings.findViewById(R.id.setEmail)).getText().toString());

        settings.findViewById(R.id.relHelp).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.relContact).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@errands.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void welcomeActivityHoldsTheSevenWalkthroughPagesInOrder() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity.Pages pages = (MainActivity.Pages) ((ViewPager) welcome.findViewById(R.id.viewpager)).getAdapter();
        Class<?>[] order = {Walkthrough_fragment_one.class, Walkthrough_fragment_two.class,
                Walkthrough_fragment_three.class, Walkthrough_fragment_four.class,
                Walkthrough_fragment_five.class, Walkthrough_fragment_six.class,
                Walkthrough_fragment_seven.class};
        assertEquals(order.length, pages.getCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], pages.getItem(i).getClass());
        }
    }
}
