/*
 * Drives the app's screens under Robolectric against ErrandServer. Before each test, stubs/data is
 * copied into a temporary folder, the server starts on a free loopback port, and the JVM's HTTP
 * proxy is pointed at it so the app's requests reach it. A user row is written to the login table,
 * so the screens act as signed in. Helpers build activities or MainActivity pages, run the main
 * looper until server answers are shown, and read the next started intent. The tests check list
 * rows, taps and the intents they start, the toasts shown on failure, and the errand table the
 * server rewrites on approval.
 */
package app.com.boiboi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ErrandServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    /**
     * A per-test copy of the tables. Approval rewrites errand_request.tsv here, so stubs/data
     * itself stays unchanged and every test starts from the same rows.
     */
    Path data;
    HttpServer server;

    /** The server's stand-in on a copy of its data, reached through the proxy setting. */
    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data").toPath();
        for (Path table : (Iterable<Path>) Files.list(Paths.get("stubs/data"))::iterator) {
            Files.copy(table, data.resolve(table.getFileName()));
        }
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // proxy setting.
        server = ErrandServer.start(0, data);
        // These properties are JVM-wide, so the app's plain-HTTP requests go to this server. The
        // test that needs a silent socket repoints the port for its own requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseHandler.getDatabaseHandler(app).getWritableDatabase();
        // Deleting first leaves exactly one user row even if the database still holds one, and
        // getName and getEmail read the first row.
        db.delete("login", null, null);
        ContentValues user = new ContentValues();
        user.put("name", "Ada Obi");
        user.put("email", "ada@mail.example");
        user.put("phone", "08031234567");
        db.insert("login", null, user);
    }

    Intent nextStarted() {
        // Consumes one recorded startActivity intent per call, or gives null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The intent that started the next screen, which must be the given one. */
    Intent started(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        // When nothing was started, intent is null and this line throws NullPointerException
        // rather than failing an assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper, where Volley delivers its answers, until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 400 rounds of idling plus a 25 ms sleep give about ten seconds before failing. Idling
        // runs the tasks posted to the main thread, which is where answers from the background
        // threads are delivered.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The list of a screen or page, once its answer is shown. */
    static ListView loaded(View screen, int id) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh row with no view to recycle, so its texts, tick and click
        // listener can be checked on their own.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    Fragment page(int position) {
        // A new MainActivity on every call; setup runs create, start, resume and visible, so the
        // pager exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // Idling after selecting the page lets the pager attach its fragment, so the returned
        // fragment's getView is non-null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MainActivity.Pages) pager.getAdapter()).getItem(position);
    }

    <T extends Activity> T start(Class<T> screen, String key, String value) {
        // Builds and sets up the screen with a single string extra, the way a tap or notification
        // would open it.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(key, value)).setup().get();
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
        // Uri.encode turns the space into %20. riderid is passed in but does not appear in the
        // URI.
        assertEquals("geo:6.4541,3.3947?q=6.4541,3.3947(Central%20Market)", view.getDataString());
        // MapActivity calls finish in onCreate, so it is already finishing after setup.
        assertTrue(map.isFinishing());
    }

    @Test
    public void settingsShowsTheUserAndOpensHelpAndContact() {
        // Page 2 is Settings; its name and email come from the row written in signIn.
        View settings = page(2).getView();
        assertEquals("Ada Obi", text(settings, R.id.setName));
        assertEquals("ada@mail.example", text(settings, R.id.setEmail));

        settings.findViewById(R.id.relHelp).performClick();
        started(WelcomeActivity.class);
        settings.findViewById(R.id.relContact).performClick();
        // Contact starts a chooser that wraps an ACTION_SEND email, so the send intent is read
        // from EXTRA_INTENT.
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

    @Test
    public void trackPageListsMyErrandsAndATapOpensOne() throws Exception {
        // Page 0 is Track, and its list fills once the server's errand_request rows arrive.
        ListView list = loaded(page(0).getView(), R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("ER1001", text(row, R.id.errand_id));
        assertEquals("Groceries", text(row, R.id.errand_name));
        // The content line joins the errand's start and stop times behind START: and STOP: labels.
        assertEquals("START: 2026-12-01 09:10:00 STOP: 2026-12-01 11:40:00", text(row, R.id.errand_content));
        assertEquals("2026-12-01 08:55:00", text(row, R.id.errand_time));
        row.performClick();
        Intent open = started(Errand_list.class);
        assertEquals("ER1001", open.getStringExtra("errand_id"));
    }

    static long volleyThreads() {
        // Counts live threads whose class is in Volley's package, which are the request queue's
        // dispatcher threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley")).count();
    }

    @Test
    public void leavingTrackAndNotificationsBeforeTheirAnswersStopsTheirRequests() throws Exception {
        // Taking the count first allows for Volley threads left by earlier tests. The wait then
        // passes only once the threads this activity's pages started are gone.
        long before = volleyThreads();
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // takes requests, answers none
        // Pointing the proxy at the silent socket keeps both page requests pending while the
        // activity runs its whole lifecycle.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        silent.close(); // both requests fail now, after their pages are gone
        waitFor(() -> volleyThreads() <= before);
    }

    @Test
    public void errandListTicksTheCompleteItemWhichOpensItsPlace() throws Exception {
        // Errand_list opened for ER1001 lists that errand's items; row 0 is complete and row 1 is
        // pending.
        ListView list = loaded(start(Errand_list.class, "errand_id", "ER1001").getWindow().getDecorView(), R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View complete = row(list, 0);
        assertEquals("Buy rice and beans", text(complete, R.id.errand_description));
        assertEquals("Central Market", text(complete, R.id.errand_location));
        // A complete item shows a tick drawable; a pending one has none.
        assertNotNull(((ImageView) complete.findViewById(R.id.errandTick)).getDrawable());
        complete.performClick();
        // The place is taken from the tapped row's latitude, longitude, riderid and location.
        Intent map = started(MapActivity.class);
        assertEquals("6.4541", map.getStringExtra("latitude"));
        assertEquals("3.3947", map.getStringExtra("longitude"));
        assertEquals("R7", map.getStringExtra("riderid"));
        assertEquals("Central Market", map.getStringExtra("location"));

        View pending = row(list, 1);
        assertNull(((ImageView) pending.findViewById(R.id.errandTick)).getDrawable());
        pending.performClick();
        // A pending item starts nothing and only shows the toast.
        assertNull(nextStarted());
        assertEquals("Errand has not been completed yet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsOpenTheApprovedErrandOrTheAssignedRider() throws Exception {
        // Page 1 is Notifications, with its list under notifyList.
        ListView list = loaded(page(1).getView(), R.id.notifyList);
        assertEquals(2, list.getAdapter().getCount());
        View approved = row(list, 0);
        assertEquals("Errand approved", text(approved, R.id.notify_title));
        assertEquals("Errand ER1002 waits for your approval", text(approved, R.id.notify_message));
        assertEquals("2026-12-14 16:25:00", text(approved, R.id.notify_time));
        approved.performClick();
        Intent update = started(ErrandUpdate.class);
        // The approval notification hands its tag to ErrandUpdate as notification_tag_id, here an
        // errand id.
        assertEquals("ER1002", update.getStringExtra("notification_tag_id"));

        row(list, 1).performClick();
        // The rider notification passes its tag, here a rider id, and its whole message to
        // ViewRider.
        Intent rider = started(ViewRider.class);
        assertEquals("R7", rider.getStringExtra("notification_tag_id"));
        assertEquals("Rider R7 runs errand ER1001", rider.getStringExtra("notification_message"));
    }

    @Test
    public void errandUpdateListsTheErrandAndATapOpensItForApproval() throws Exception {
        // ErrandUpdate receives the errand id as notification_tag_id and lists the matching
        // errand_request row.
        ListView list = loaded(start(ErrandUpdate.class, "notification_tag_id", "ER1002").getWindow().getDecorView(), R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Pharmacy pick-up", text(row, R.id.errand_name));
        row.performClick();
        Intent open = started(Errand_update_list.class);
        assertEquals("ER1002", open.getStringExtra("errand_id"));
    }

    /** Accept, then YES: the answer of approve_trip.php, or its error for an errand it doesn't hold. */
    void accept(String errandId) throws Exception {
        // Waits until the list has loaded so the screen's own request is answered before Accept is
        // pressed.
        Errand_update_list screen = start(Errand_update_list.class, "errand_id", errandId);
        loaded(screen.getWindow().getDecorView(), R.id.listview);
        screen.findViewById(R.id.btnAccept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog is now the progress dialog of the approval request, and its closing
        // ends the wait whether the answer succeeded or failed.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void acceptingAnErrandStartsItsTrip() throws Exception {
        accept("ER1002");
        started(MainActivity.class);
        assertEquals("Trip started", ShadowToast.getTextOfLatestToast());
        // Re-reads the file that approval rewrote; row 1 of the copied table is ER1002.
        Map<String, String> errand = ErrandServer.table(data, "errand_request").get(1);
        assertEquals("ER1002", errand.get("errand_id"));
        // A non-empty errand_start shows that the server recorded the approval time.
        assertFalse(errand.get("errand_start").isEmpty());
    }

    @Test
    public void acceptingAnErrandTheServerRefusesStartsNothing() throws Exception {
        accept("ER9999");
        // The server answers 404 for an errand it doesn't hold, and the screen then starts
        // nothing.
        assertNull(nextStarted());
    }

    @Test
    public void declineOpensTheReasonScreenWhoseUpGoesBack() throws Exception {
        // Decline needs no loaded list; it passes the errand id on to Decline_reason.
        start(Errand_update_list.class, "errand_id", "ER1002").findViewById(R.id.btnDecline).performClick();
        Intent decline = started(Decline_reason.class);
        assertEquals("ER1002", decline.getStringExtra("errand_id"));
        Decline_reason reason = Robolectric.buildActivity(Decline_reason.class, decline).setup().get();
        // Clicking home, the action-bar Up item, finishes the reason screen.
        shadowOf(reason).clickMenuItem(android.R.id.home);
        assertTrue(reason.isFinishing());
    }

    @Test
    public void viewRiderShowsTheMessageAndTheRiderFromTheServer() throws Exception {
        Intent notification = new Intent(app, ViewRider.class)
                .putExtra("notification_tag_id", "R7").putExtra("notification_message", "Rider R7 runs errand ER1001");
        final ViewRider rider = Robolectric.buildActivity(ViewRider.class, notification).setup().get();
        assertEquals("Rider R7 runs errand ER1001", text(rider.getWindow().getDecorView(), R.id.errandtask));
        // The message comes from the intent at once. The name and ID come from the server, so the
        // test waits for the name to fill in.
        waitFor(() -> text(rider.getWindow().getDecorView(), R.id.tvName).length() > 0);
        assertEquals("Tunde Bakare", text(rider.getWindow().getDecorView(), R.id.tvName));
        assertEquals("R7", text(rider.getWindow().getDecorView(), R.id.tvID));
        rider.findViewById(R.id.button).performClick();
        assertTrue(rider.isFinishing());
    }

    @Test
    public void offlineTheScreensSayNoInternetConnectionAndAskNothing() throws Exception {
        // With null network info, ConnectionDetector reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop(0); // a request would now fail, and say so
        page(0); // Track, and Notifications beside it
        start(Errand_list.class, "errand_id", "ER1001");
        start(ErrandUpdate.class, "notification_tag_id", "ER1002");
        start(Errand_update_list.class, "errand_id", "ER1002").findViewById(R.id.btnAccept).performClick();
        // No dialog appeared, so offline Accept asked for no confirmation.
        assertNull(ShadowDialog.getLatestDialog());
        // Idles for about half a second, so any request that had been sent would have failed and
        // shown its own toast.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Six toasts are expected: Track, Notifications, Errand_list, ErrandUpdate,
        // Errand_update_list on opening, and the Accept press.
        assertEquals(6, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("No Internet Connection"));
        assertFalse(ShadowToast.showedToast("Internet connection is down"));
    }

    @Test
    public void aFailingServerIsReportedAsInternetConnectionIsDown() throws Exception {
        // With the server stopped, connections to the proxy port are refused, so each screen's
        // request fails. The toasts are counted one screen at a time.
        server.stop(0);
        page(0);
        waitFor(() -> ShadowToast.shownToastCount() == 2); // Track and Notifications
        start(Errand_list.class, "errand_id", "ER1001");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        start(ErrandUpdate.class, "notification_tag_id", "ER1002");
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        View approve = start(Errand_update_list.class, "errand_id", "ER1002").getWindow().getDecorView();
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        // After the failure, Errand_update_list hides its loading header again.
        assertEquals(View.GONE, approve.findViewById(R.id.linlaHeaderProgress).getVisibility());
        start(ViewRider.class, "notification_tag_id", "R7");
        waitFor(() -> ShadowToast.shownToastCount() == 6);
        assertTrue(ShadowToast.showedToast("Internet connection is down"));
        assertFalse(ShadowToast.showedToast("No Internet Connection"));
    }
}
