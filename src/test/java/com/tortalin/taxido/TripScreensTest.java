/*
 * Robolectric tests of the passenger's trip screens (waiting, fast waiting, driver accepted, trip
 * under way, rating and the trip-start prompt) that check which screen each opens next, with which
 * string extras, and which form rows show up in Host.posted. A test moves a trip on in one of two
 * ways: driverSets posts a travel status the way a driver's update would, and push hands a payload
 * to OneSignal.receive. A screen reached through polling is awaited in real time by polled and
 * slowAwait, which keep idling the main looper. A screen reached by a click or a push is read at
 * once through Host.nextActivity. setUp calls Host.freshServer and stores the user for each test,
 * and Host.freshHistory runs before the class and after every test.
 */
package com.tortalin.taxido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.onesignal.OneSignal;
import com.tortalin.Host;
import com.tortalin.taxido.activity.DriverAcceptActivity;
import com.tortalin.taxido.activity.FastTravel;
import com.tortalin.taxido.activity.HttpHandlerPost;
import com.tortalin.taxido.activity.MainMapNavigationActivity;
import com.tortalin.taxido.activity.RatingDriver;
import com.tortalin.taxido.activity.StartTravelActivity;
import com.tortalin.taxido.activity.TravelStartActivity;
import com.tortalin.taxido.activity.UserWaitingActivity;
import com.tortalin.taxido.activity.UserWaitingFastActivity;
import com.tortalin.taxido.app.EndPoint;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.taxido.helper.SendPushNotification;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TripScreensTest {
    /**
     * The passenger phone that setUp stores; the SendCancel and SendCallLog rows are expected to
     * carry it.
     */
    private static final String PHONE = "09150001111";
    /**
     * Flat key/value pairs (even index key, odd index value) that push copies into every payload;
     * D_ID d7 and LAT/LNG match the extras built by acceptance and driverSets, so pushed and
     * polled screens show the same driver.
     */
    private static final String[] DRIVER = {"NAME", "Reza", "CAR", "Pride", "PELAK", "12B345",
            "PHONE", "09121112222", "D_ID", "d7", "CODE", "c7", "LAT", "25.29", "LNG", "60.64", "UID", "u9"};
    /**
     * Filled by the create listener from setUp, one shadow per MediaPlayer built during the test;
     * a new list per test because JUnit makes a new instance for each test method.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void install() {
        Host.freshHistory();
    }

    @Before
    public void setUp() {
        Host.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Adds the passenger with PHONE and uid u0 to the app's SQLite store before any screen
        // starts.
        new SQLiteHandler(app).addUser("Ali", PHONE, "u0");
        // ShadowMediaPlayer needs media info registered for a data source before a player can load
        // it; the raw notif sound is given a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tortalin.taxido/" + R.raw.notif),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each new player so a test can check its state, for example that players.get(0)
        // is STARTED once the notify view shows.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        Host.freshHistory();
    }

    @Test
    public void waitingOpensDriverAcceptWhenTheDriverAccepts() throws Exception {
        post(EndPoint.URL_INSERT_DATA, "UID", "w1", "PHONE", PHONE);
        waiting("w1");
        // Status 0 for w1 is what makes the waiting screen's poll open DriverAcceptActivity,
        // carrying the driver fields that driverSets posted.
        driverSets("w1", "0");
        assertOpens(polled(), DriverAcceptActivity.class, "USER_UID", "w1", "DRIVER_NAME", "Reza", "DRIVER_CAR", "Pride",
                "DRIVER_PELAK", "12B345", "DRIVER_UID", "d7", "DRIVER_PHONE", "09121112222", "LAT", "25.29", "LNG", "60.64");
        // The waiting screen also posts a DeleteData row; the test does not end until that row
        // appears.
        Host.await(() -> !Host.posted("DeleteData").isEmpty());
    }

    @Test
    public void waitingCancelsAndTimesOut() {
        UserWaitingActivity timedOut = waiting("w2");
        // Two minutes of main-looper time run the waiting screen past its timeout, so the label
        // shows no_taxi and a SendCancel row with STATUS 0 is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(timedOut.getString(R.string.no_taxi), text(timedOut, R.id.user_waiting_tv));
        assertRow("SendCancel", "PHONE", PHONE, "ORIGIN", "Azadi", "DEST", "Port", "PRICE", "7000", "STATUS", "0");

        // Built through a controller, unlike timedOut, so that the screen can be paused, stopped
        // and destroyed further down.
        ActivityController<UserWaitingActivity> screen = waitingScreen("w3");
        UserWaitingActivity w = screen.get();
        // A plain click only shows a hint toast and keeps the screen open; the cancel itself needs
        // the long click that follows.
        w.findViewById(R.id.user_waiting_cancel).performClick();
        Host.await(() -> "لطفا دکمه لغو را چند ثانیه نگه دارید".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.isFinishing());
        w.findViewById(R.id.user_waiting_cancel).performLongClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
        screen.pause().stop().destroy();
        // After the screen is destroyed, two more minutes must not set off its timeout: the label
        // keeps its earlier text instead of no_taxi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("در حال انتظار برای تاکسی", text(w, R.id.user_waiting_tv));
        // A cancel by the user records STATUS 1, while the timeout above recorded STATUS 0.
        assertRow("SendCancel", "PHONE", PHONE, "ORIGIN", "Azadi", "DEST", "Port", "PRICE", "7000", "STATUS", "1");
        assertRow("DeleteData", "UID", "w3");
    }

    @Test
    public void waitingOpensDriverAcceptOnAPush() throws Exception {
        UserWaitingActivity w = waiting("w4");
        // A NOTIFY push leaves the waiting screen open; only TRUE opens DriverAcceptActivity, with
        // the payload's driver fields and cancel_status true.
        push("NOTIFY");
        assertFalse(w.isFinishing());
        push("TRUE");
        assertOpens(Host.nextActivity(), DriverAcceptActivity.class, "DRIVER_UID", "d7", "DRIVER_NAME", "Reza",
                "DRIVER_PHONE", "09121112222", "DRIVER_CODE", "c7", "LAT", "25.29", "cancel_status", "true");
        assertRow("DeleteData", "UID", "w4");
    }

    @Test
    public void fastWaitingOpensDriverAcceptOnAPush() throws Exception {
        UserWaitingFastActivity w = Host.start(UserWaitingFastActivity.class, new Intent().putExtra("UID", "f1"));
        push("NOTIFY");
        assertFalse(w.isFinishing());
        push("TRUE");
        assertOpens(Host.nextActivity(), DriverAcceptActivity.class, "DRIVER_UID", "d7", "DRIVER_NAME", "Reza",
                "DRIVER_CODE", "c7", "LNG", "60.64", "cancel_status", "true");
        assertRow("DeleteData", "UID", "f1");
    }

    @Test
    public void fastWaitingCancelsAndTimesOut() {
        UserWaitingFastActivity w = Host.start(UserWaitingFastActivity.class, new Intent().putExtra("UID", "f2"));
        // Unlike the ordinary waiting screen, after the timeout a plain click on cancel is enough,
        // and it leads to FastTravel rather than to the main map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(w.getString(R.string.no_taxi), text(w, R.id.user_waiting_tv));
        w.findViewById(R.id.user_waiting_cancel).performClick();
        assertOpens(Host.nextActivity(), FastTravel.class);
        assertRow("DeleteData", "UID", "f2");
    }

    @Test
    public void driverAcceptShowsTheDriverAndCancels() {
        DriverAcceptActivity a = accepted("a1", "09121112222");
        // Each label is a fixed prefix followed by the intent extra, such as DRIVER_NAME Reza at
        // the end of this one.
        assertEquals("نام راننده : Reza", text(a, R.id.driver_acc_info_tv));
        assertEquals("مدل خودرو : Pride", text(a, R.id.driver_acc_info_car_tv));
        assertEquals("شماره پلاک : 12B345", text(a, R.id.driver_acc_info_pelak_tv));
        // The first marker sits at the driver's LAT of 25.29 and the camera target at its LNG of
        // 60.64.
        GoogleMap map = map(a, R.id.driver_accept_map);
        assertEquals(25.29, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(60.64, map.getCameraPosition().target.longitude, 0);
        a.findViewById(R.id.driver_acc_cancel_btn).performClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
        // Cancelling from the accepted screen is expected to post travel status 4 for the trip.
        assertRow("UpdateCurrentTravel", "UID", "a1", "status", "4");
    }

    @Test
    public void driverAcceptLetsGoWhenClosed() throws Exception {
        ActivityController<DriverAcceptActivity> screen = Robolectric.buildActivity(DriverAcceptActivity.class,
                acceptance("a7", "09121112222")).setup();
        // The network is held before the cancel click so that the cancel request is still pending
        // when the screen is destroyed.
        CountDownLatch network = Host.slowNetwork();
        screen.get().findViewById(R.id.driver_acc_cancel_btn).performClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        network.countDown();
        // After the held request is released and the server is reset, status 2 is set for a7,
        // which on a live accepted screen would open StartTravelActivity.
        Host.freshServer();
        driverSets("a7", "2");
        // For 7000 ms, about 350 rounds of 20 ms, any screen started by the destroyed screen's
        // poll fails the test.
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            Thread.sleep(20);
        }
    }

    @Test
    public void screensOpenWhileTheirPicturesLoad() throws Exception {
        // The network is held before the four screens start, so each screen has to finish opening
        // while its picture is still loading.
        CountDownLatch network = Host.slowNetwork();
        ImageView[] pictures = {waiting("i1").findViewById(R.id.user_waiting_ads),
                Host.start(UserWaitingFastActivity.class, new Intent().putExtra("UID", "i2")).findViewById(R.id.user_waiting_ads),
                accepted("i3", "09121112222").findViewById(R.id.driver_acc_profile_img),
                underWay("i4").findViewById(R.id.driver_acc_profile_img)};
        for (ImageView picture : pictures) {
            // While the network is held, none of the four ImageViews may have a BitmapDrawable
            // yet; after countDown, all four must get one.
            assertFalse(picture.getDrawable() instanceof BitmapDrawable);
        }
        network.countDown();
        Host.await(() -> Arrays.stream(pictures).allMatch(picture -> picture.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void driverAcceptCallsTheDriver() {
        accepted("a2", "09121112222").findViewById(R.id.driver_acc_call_btn).performClick();
        Intent dial = Host.nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent is tel: followed by the DRIVER_PHONE extra; the SendCallLog row puts the
        // driver phone in drivercode and PHONE in usercode.
        assertEquals("tel:09121112222", dial.getDataString());
        assertRow("SendCallLog", "drivercode", "09121112222", "usercode", PHONE, "status", "0");
        // With the literal string null as the phone, the screen shows an error toast and starts no
        // dial intent, yet a second SendCallLog row is still expected.
        accepted("a3", "null").findViewById(R.id.driver_acc_call_btn).performClick();
        Host.await(() -> "خطا در برقراری تماس !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Host.posted("SendCallLog").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void driverAcceptFollowsThePoll() throws Exception {
        DriverAcceptActivity a = accepted("a4", "09121112222");
        // Status 1 makes the notify view visible and starts the notification sound; status 2 then
        // moves the screen on to StartTravelActivity.
        driverSets("a4", "1");
        slowAwait(() -> a.findViewById(R.id.driver_acc_notify_user).getVisibility() == View.VISIBLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        driverSets("a4", "2");
        assertOpens(polled(), StartTravelActivity.class, "USER_UID", "a4", "DRIVER_NAME", "Reza", "DRIVER_CAR", "Pride",
                "DRIVER_PELAK", "12B345", "DRIVER_UID", "d7", "LAT", "25.29", "LNG", "60.64");
    }

    @Test
    public void driverAcceptFollowsPushes() throws Exception {
        DriverAcceptActivity a = accepted("a5", "09121112222");
        push("NOTIFY");
        // The push is handled at once, so the view is checked straight away without any waiting.
        assertEquals(View.VISIBLE, a.findViewById(R.id.driver_acc_notify_user).getVisibility());
        assertFalse(a.isFinishing());
        push("RATE");
        // UID here is a5, the screen's USER_UID, not the payload's u9, which the trip screen and
        // the app-wide handler use further down.
        assertOpens(Host.nextActivity(), RatingDriver.class, "UID", "a5", "DID", "d7");
        accepted("a6", "09121112222");
        push("ACCEPT");
        // An ACCEPT push on the accepted screen opens the trip screen with cancel_status false,
        // whereas TRUE on a waiting screen gives true.
        assertOpens(Host.nextActivity(), StartTravelActivity.class, "DRIVER_UID", "d7", "DRIVER_NAME", "Reza",
                "DRIVER_CODE", "c7", "cancel_status", "false");
    }

    @Test
    public void tripUnderWayOpensRatingWhenTheDriverEndsIt() throws Exception {
        underWay("t1");
        // Status 3 for the trip is what the trip screen's poll turns into RatingDriver.
        driverSets("t1", "3");
        assertOpens(polled(), RatingDriver.class, "UID", "t1", "DID", "d7");
    }

    @Test
    public void tripUnderWayIgnoresBackAndRatesOnAPush() throws Exception {
        StartTravelActivity t = underWay("t2");
        t.onBackPressed();
        assertFalse(t.isFinishing());
        push("RATE");
        // Here UID comes from the payload's UID u9, not from the t2 the screen was started with.
        assertOpens(Host.nextActivity(), RatingDriver.class, "UID", "u9", "DID", "d7");
    }

    @Test
    public void ratingPostsOnlyANonZeroRating() {
        rate("r1", 0);
        rate("r2", 4);
        // Rating 0 returns to the map without posting anything; only the 4-star rating produces a
        // row, with RATE written as 4.0.
        Host.await(() -> !Host.posted("SendRate").isEmpty());
        assertEquals(1, Host.posted("SendRate").size());
        assertRow("SendRate", "UID", "r2", "DID", "d7", "RATE", "4.0");
    }

    @Test
    public void tripStartPromptClosesOrCancels() {
        Intent prompt = new Intent().putExtra("body", "Your taxi is here").putExtra("d_id", "d7");
        UserWaitingActivity w = waiting("w5");
        TravelStartActivity ok = Host.start(TravelStartActivity.class, prompt);
        assertEquals("Your taxi is here", text(ok, R.id.travel_start_tv));
        // OK closes both the prompt and the waiting screen w5 that was already open.
        ok.findViewById(R.id.travel_start_btn).performClick();
        assertTrue(ok.isFinishing());
        assertTrue(w.isFinishing());
        TravelStartActivity cancel = Host.start(TravelStartActivity.class, prompt);
        // Cancel closes only the prompt and posts SendCancelNotif with the prompt's d_id.
        cancel.findViewById(R.id.travel_cancel_btn).performClick();
        assertTrue(cancel.isFinishing());
        assertRow("SendCancelNotif", "D_ID", "d7");
    }

    @Test
    public void appWidePushOpensTheTripScreens() throws Exception {
        // No trip screen is open, so these screens come from the app-wide push handling: ACCEPT
        // opens the trip screen, TRUE the accepted screen and RATE the rating screen with the
        // payload UID.
        push("ACCEPT");
        assertOpens(Host.nextActivity(), StartTravelActivity.class, "DRIVER_UID", "d7", "DRIVER_NAME", "Reza",
                "DRIVER_PHONE", "09121112222", "LAT", "25.29", "cancel_status", "false");
        push("TRUE");
        assertOpens(Host.nextActivity(), DriverAcceptActivity.class, "DRIVER_UID", "d7", "DRIVER_CAR", "Pride",
                "LNG", "60.64", "cancel_status", "true");
        push("RATE");
        assertOpens(Host.nextActivity(), RatingDriver.class, "UID", "u9", "DID", "d7");
    }

    @Test
    public void pushingARequestReachesTheDrivers() {
        // The four arguments, in this order, end up as UID, MABDA, MAGHSAD and PRICE in the
        // SendPushNotifDriver row.
        new SendPushNotification(RuntimeEnvironment.getApplication()).execute("p1", "Azadi", "Port", "7000");
        Host.await(() -> !Host.posted("SendPushNotifDriver").isEmpty());
        assertRow("SendPushNotifDriver", "UID", "p1", "MABDA", "Azadi", "MAGHSAD", "Port", "PRICE", "7000");
    }

    private static UserWaitingActivity waiting(String uid) {
        return waitingScreen(uid).get();
    }

    /**
     * The origin, dest and price extras are the Azadi, Port and 7000 that the SendCancel rows are
     * expected to hold.
     */
    private static ActivityController<UserWaitingActivity> waitingScreen(String uid) {
        return Robolectric.buildActivity(UserWaitingActivity.class, new Intent().putExtra("UID", uid)
                .putExtra("origin", "Azadi").putExtra("dest", "Port").putExtra("price", "7000")).setup();
    }

    private static DriverAcceptActivity accepted(String uid, String driverPhone) {
        return Host.start(DriverAcceptActivity.class, acceptance(uid, driverPhone));
    }

    /** The driver screen's intent as the waiting screen's poll makes it. */
    private static Intent acceptance(String uid, String driverPhone) {
        // DRIVER_PHONE is the only driver field a test can choose, which lets the call test pass
        // the literal string null.
        return new Intent().putExtra("USER_UID", uid).putExtra("DRIVER_UID", "d7").putExtra("DRIVER_NAME", "Reza")
                .putExtra("DRIVER_CAR", "Pride").putExtra("DRIVER_PELAK", "12B345").putExtra("DRIVER_PHONE", driverPhone)
                .putExtra("LAT", "25.29").putExtra("LNG", "60.64");
    }

    private static StartTravelActivity underWay(String uid) {
        return Host.start(StartTravelActivity.class, new Intent().putExtra("USER_UID", uid).putExtra("DRIVER_UID", "d7")
                .putExtra("DRIVER_NAME", "Reza").putExtra("LAT", "25.29").putExtra("LNG", "60.64"));
    }

    /**
     * Every submit, whatever the rating, is expected to return to MainMapNavigationActivity; a 0
     * rating is what ratingPostsOnlyANonZeroRating relies on to post no row.
     */
    private static void rate(String uid, int stars) {
        RatingDriver r = Host.start(RatingDriver.class, new Intent().putExtra("UID", uid).putExtra("DID", "d7"));
        ((RatingBar) r.findViewById(R.id.rating_ratingBar)).setRating(stars);
        r.findViewById(R.id.rating_submit_btn).performClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
    }

    /**
     * Posts a travel status for uid with fixed driver details. Across these tests, 0 leads from
     * waiting to the accepted screen, 1 shows the notify view, 2 opens the trip screen and 3 the
     * rating screen.
     */
    private static void driverSets(String uid, String status) {
        post(EndPoint.URL_UPDATE_TRAVEL_STATUS, "UID", uid, "status", status, "driver_name", "Reza", "driver_car", "Pride",
                "driver_pelak", "12B345", "driver_phone", "09121112222", "driver_code", "d7",
                "driver_lat", "25.29", "driver_lng", "60.64");
    }

    /**
     * form is alternating names and values, for example "UID", "w1", "PHONE", PHONE.
     */
    private static void post(String url, String... form) {
        new HttpHandlerPost().makeServiceCall(url, HttpHandlerPost.form(form));
    }

    /**
     * push("RATE") builds {"DRIVER_ACCEPT":"RATE","NAME":"Reza",...,"UID":"u9"} and hands it to
     * OneSignal.receive.
     */
    private static void push(String kind) throws Exception {
        JSONObject data = new JSONObject().put("DRIVER_ACCEPT", kind);
        for (int k = 0; k < DRIVER.length; k += 2) {
            data.put(DRIVER[k], DRIVER[k + 1]);
        }
        OneSignal.receive(data);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(DriverAcceptActivity a, int id) {
        // getMapAsync answers through a callback, so the map is kept in a one-element array, which
        // the lambda can write to, and awaited.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        Host.await(() -> map[0] != null);
        return map[0];
    }

    /**
     * The extras are name/value pairs; the name doubles as the failure message, and a missing
     * extra reads as null and fails, while extras not listed are not checked.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int k = 0; k < extras.length; k += 2) {
            assertEquals(extras[k], extras[k + 1], intent.getStringExtra(extras[k]));
        }
    }

    private static void assertRow(String table, String... fields) {
        // Passes as soon as any posted row of the table holds every listed pair; the row may have
        // other fields as well.
        Host.await(() -> Host.posted(table).stream().anyMatch(row -> has(row, fields)));
    }

    private static boolean has(Map<String, String> row, String... fields) {
        for (int k = 0; k < fields.length; k += 2) {
            // The expected value is the receiver, so a field missing from the row gives null and a
            // plain false rather than a NullPointerException.
            if (!fields[k + 1].equals(row.get(fields[k]))) {
                return false;
            }
        }
        return true;
    }

    private static Intent polled() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits up to 20 s for a started screen, then takes it with getNextStartedActivity so
        // later checks begin from the following one.
        slowAwait(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    private static void slowAwait(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time: up to 20000 ms, about 1000 rounds, each idling the main
        // looper so that callbacks posted from other threads run, then sleeping 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
