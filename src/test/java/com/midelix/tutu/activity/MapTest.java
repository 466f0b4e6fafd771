/*
 * Robolectric tests for the map screens: the search tab, the main map, the venue and point-picker
 * map, and the location helper. Each test gives the device a GPS fix through the shadowed location
 * service, opens a screen, waits for its asynchronous work to finish, and then checks the
 * overlays, popups, started intents, toasts and broadcasts. The static state on Tutu is reset
 * before every test, so location and address results from one test never carry into the next. The
 * private helpers build fixes and points, draw the map, tap markers and wait for a single overlay.
 */
package com.midelix.tutu.activity;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.newUser;
import static com.midelix.tutu.StandIns.next;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.midelix.tutu.StandIns;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.map.MapMainActivity;
import com.midelix.tutu.activity.map.MapMarkerActivity;
import com.midelix.tutu.activity.map.MyPositionOverlay;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.user.UserSearchActivity;
import com.midelix.tutu.activity.venue.DigActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.adapter.MapOverItemShop;
import com.midelix.tutu.adapter.MapOverItemUser;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    /**
     * The application context; it also supplies the shadowed location and connectivity services
     * the tests drive.
     */
    private Context app;
    /**
     * Whatever account loggedIn returns. The picker test later finds its new place under this uid.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = loggedIn();
        // Tutu's location, address and config are static, so they would outlive a test without
        // these resets. Clearing them lets each test see the screen fill them in again.
        Tutu.curLocation = null;
        Tutu.curLocationAddr = null;
        // A fresh config with province 274 and city 275. The zoom test adds its place with the
        // same pair, so the venue lands in the area the map queries.
        Tutu.config = new Config();
        Tutu.config.setProvince_id(274);
        Tutu.config.setCity_id(275);
    }

    /** The device's last known GPS fix, as its location service gives it. */
    private Location fix(double lat, double lon) {
        // Latitude and longitude are in degrees. The time is set to now, so the fix is current
        // when a screen reads it.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // Sets this as the last known GPS location, which a screen can read at once on start. The
        // returned Location can also be pushed later with simulateLocation.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return l;
    }

    private static GeoPoint point(double lat, double lon) {
        // Converts degrees to the map's microdegree integers; the int cast truncates toward zero.
        // For example, point(36.6792, 117.0193) gives (36679200, 117019300).
        return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Draws the map as the screen would, which places the markers. */
    private static Bitmap drawn(MapView map) {
        // Sizes the bitmap to the map's laid-out width and height, so the markers are placed in
        // the same pixel space that tap later converts into.
        Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(screen));
        return screen;
    }

    /** A finger tap on the map, dy pixels above the given point (a marker stands above its point). */
    private static void tap(MapView map, GeoPoint at, int dy) {
        // Projects the point to screen pixels; the result depends on the map's current center and
        // zoom.
        Point p = map.getProjection().toPixels(at, null);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot and time, so the map reads them as a single tap rather
        // than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - dy, 0));
    }

    /** The name of the overlay's first venue, from the JSON its popup reads. */
    private static String firstVenue(MapOverItemShop shops) throws Exception {
        // The snippet holds a JSON object, and its "venue" key gives the name shown in the popup.
        return new JSONObject(shops.getItem(0).getSnippet()).getString("venue");
    }

    private static <T> T only(MapView map, Class<T> type) {
        // Waits until the overlay list holds exactly one overlay of the given type. This fails if
        // a second overlay is stacked, such as a duplicated location marker.
        waitUntil(() -> map.getOverlays().size() == 1 && type.isInstance(map.getOverlays().get(0)));
        return type.cast(map.getOverlays().get(0));
    }

    @Test
    public void searchTabShowsMyPositionAndAddressAndItsRowsOpenWhatTheyName() {
        fix(36.6792, 117.0193);
        SearchActivity search = open(SearchActivity.class, new Intent());
        View root = search.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.myplace_info).getVisibility() == View.VISIBLE);
        // The address falls back to "longitude,latitude" with six decimals: 117.0193 prints as
        // 117.019300 and comes before 36.679200.
        assertEquals("我的位置：117.019300,36.679200", text(root, R.id.myplace_info));
        assertEquals("117.019300,36.679200", Tutu.curLocationAddr);
        MapView map = search.findViewById(R.id.mapview);
        only(map, MyLocationOverlay.class);
        // The map is centered on the fix: 36.6792 degrees becomes 36679200 microdegrees.
        assertEquals(36679200, map.getMapCenter().getLatitudeE6());
        // The location listener count before re-locating. It is compared after two presses to show
        // that re-locating neither leaks a listener nor adds a second overlay.
        int listeners = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().size();
        for (int i = 0; i < 2; i++) {
            search.findViewById(R.id.map_btn_location).performClick();
            // Waits for the small loading view to hide, so each press finishes before the next
            // starts.
            waitUntil(() -> root.findViewById(R.id.layout_loading_small).getVisibility() == View.GONE);
        }
        only(map, MyLocationOverlay.class);
        assertEquals(listeners, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().size());

        // Rows are paired by index with the screen each one opens. Only search_li_3 passes
        // overlaytype 3; every other row omits the extra, so reading it with a default of 0 gives
        // 0.
        int[] rows = {R.id.search_li_1, R.id.search_li_2, R.id.search_li_3, R.id.search_li_5, R.id.img_head_dig};
        Class<?>[] opens = {MapMainActivity.class, UserSearchActivity.class, MapMainActivity.class,
                MapMainActivity.class, DigActivity.class};
        for (int i = 0; i < rows.length; i++) {
            search.findViewById(rows[i]).performClick();
            Intent started = next(search);
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
            assertEquals(rows[i] == R.id.search_li_3 ? 3 : 0, started.getIntExtra("overlaytype", 0));
        }
        // The fourth row opens no activity. It broadcasts a tab change instead, so the check reads
        // the last broadcast sent.
        search.findViewById(R.id.search_li_4).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent change = sent.get(sent.size() - 1);
        assertEquals("com.midelix.tutu.android.intent.action.CHANGE_TAB", change.getAction());
        // The broadcast asks for tab index 1.
        assertEquals(1, change.getIntExtra("tab_index", 0));
    }

    @Test
    public void mapShowsMyPositionWithItsAddressAndSavesItForTheUserLists() throws Exception {
        fix(30.5, 114.3);
        MapMainActivity main = open(MapMainActivity.class, new Intent());
        TextView title = main.findViewById(R.id.drawer_title);
        waitUntil(() -> title.getText().toString().startsWith("我的位置："));
        assertEquals("我的位置：114.300000,30.500000", title.getText().toString());
        // The address is stored on the static Tutu.curLocationAddr, where the other screens read
        // it.
        assertEquals("114.300000,30.500000", Tutu.curLocationAddr);
        MapView map = main.findViewById(R.id.bmapsView);
        only(map, MyLocationOverlay.class);
        // On a fix, the main map zooms to level 17.
        assertEquals(17, map.getZoomLevel());

        List<User> near = new ArrayList<User>();
        // A new user's nearby-user query at the fixed point must return the logged-in user. This
        // shows that opening the map saved that user's position on the server.
        WSUser.getUserList(near, newUser().getUid(), point(30.5, 114.3), 2000, 10, 0, 1);
        assertTrue(near.stream().anyMatch(u -> u.getUid().equals(user.getUid())));

        GeoPoint at = point(30.5, 114.3);
        // markerLoaction adds a MyPositionOverlay at index 1, above the location overlay at index
        // 0.
        main.markerLoaction(at);
        assertTrue(map.getOverlays().get(1) instanceof MyPositionOverlay);
    }

    @Test
    public void nearbyVenuesOpenFromTheirPopupAndFollowTheChosenCategory() throws Exception {
        fix(36.6846, 117.0250);
        // overlaytype 1 opens the map in venue mode, so its only overlay is the venue marker
        // layer.
        MapMainActivity main = open(MapMainActivity.class, new Intent().putExtra("overlaytype", 1));
        MapView map = main.findViewById(R.id.bmapsView);
        MapOverItemShop shops = only(map, MapOverItemShop.class);
        assertTrue(shops.size() >= 4);
        // Drawing once places the markers; without it the tap below would find no marker to hit.
        drawn(map);
        // The tap is 10 pixels above the venue's point because the marker image stands above the
        // point it marks.
        tap(map, point(36.6905, 117.0281), 10);
        assertEquals("大明湖火锅", text(main.getWindow().getDecorView(), R.id.shop_name_text));
        // Along with the popup's name, the tapped venue's address is shown as a toast.
        assertEquals("济南市历下区大明湖路88号", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.shop_name_text).performClick();
        Intent venue = next(main);
        assertEquals(VenueActivity.class.getName(), venue.getComponent().getClassName());
        // Clicking the popup name opens VenueActivity with the tapped venue serialized under
        // "venue". Its vid is 2.
        assertEquals(2, ((Venue) venue.getSerializableExtra("venue")).getVid());

        TextView category = main.findViewById(R.id.top_type_text);
        waitUntil(() -> category.getVisibility() == View.VISIBLE);
        category.performClick();
        // Picking item 2 in the category dialog relabels the category view and reloads the venues.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("休闲娱乐", category.getText().toString());
        // The venue overlay is replaced, not refilled, so the test waits for a new object at index
        // 0.
        waitUntil(() -> map.getOverlays().get(0) != shops);
        MapOverItemShop fun = (MapOverItemShop) map.getOverlays().get(0);
        assertEquals(1, fun.size());
        assertEquals("泉城影城", firstVenue(fun));
    }

    @Test
    public void drawerShowsNearbyUsersWhosePopupOpensTheProfileAndOpensTheSearches() throws Exception {
        User near = newUser();
        // The coordinate string is "longitude,latitude", so this places the new user at the same
        // point as the fix on the next line.
        WSUser.setExtUser(near.getSessionid(), near.getUid(), "AreasCoord", "87.6,43.8");
        fix(43.8, 87.6);
        MapMainActivity main = open(MapMainActivity.class, new Intent());
        TextView title = main.findViewById(R.id.drawer_title);
        waitUntil(() -> title.getText().toString().startsWith("我的位置："));
        // The around-user button swaps the map to a user overlay. Only the user placed above is
        // near enough to appear.
        main.findViewById(R.id.map_around_user).performClick();
        MapView map = main.findViewById(R.id.bmapsView);
        MapOverItemUser users = only(map, MapOverItemUser.class);
        assertEquals(1, users.size());
        drawn(map);
        // As with venues, the tap is 10 pixels above the drawn marker so it hits the user's
        // marker.
        tap(map, point(43.8, 87.6), 10);
        main.findViewById(R.id.shop_name_text).performClick();
        Intent profile = next(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(near.getUid(), ((User) profile.getSerializableExtra("user")).getUid());

        main.findViewById(R.id.map_search_shop).performClick();
        Intent sign = next(main);
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        // The shop search reuses SignActivity and marks it with the issearch flag.
        assertTrue(sign.getBooleanExtra("issearch", false));
        main.findViewById(R.id.map_search_user).performClick();
        assertEquals(UserSearchActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void zoomReloadsTheVenuesAndTrafficTurnsOnAndOff() throws Exception {
        // The fix is placed at a spot with no venues, so the first venue query comes back empty
        // and the map shows no overlay.
        fix(-33.87, 151.21);
        MapMainActivity main = open(MapMainActivity.class, new Intent().putExtra("overlaytype", 1));
        MapView map = main.findViewById(R.id.bmapsView);
        waitUntil(() -> map.getZoomLevel() == 17);
        assertEquals(0, map.getOverlays().size());
        // nanoTime makes the place name unique, so the first venue found can only be the one added
        // here.
        String name = "Harbour" + System.nanoTime();
        User other = newUser();
        // The new place's coordinate string is longitude first and lies just beside the fix. The
        // call returns 1 on success.
        assertEquals(1, WSVenue.addPlace(other.getSessionid(), other.getUid(), name, "1 Quay St", 11, 274, 275,
                "151.2101,-33.8702"));
        long t = SystemClock.uptimeMillis();
        // The zoom is changed between two move events sent to the activity. The check that follows
        // expects this sequence to reload the venues, which now include the new place.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        map.getController().setZoom(15);
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 100, 0));
        MapOverItemShop shops = only(map, MapOverItemShop.class);
        assertEquals(name, firstVenue(shops));

        Button traffic = main.findViewById(R.id.map_btn_traffic);
        // Each press flips the traffic layer. The button background shows the state, open first
        // and then closed.
        traffic.performClick();
        assertEquals(app.getString(R.string.map_traffic_open), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_its_open, shadowOf(traffic.getBackground()).getCreatedFromResId());
        traffic.performClick();
        assertEquals(R.drawable.btn_its_close, shadowOf(traffic.getBackground()).getCreatedFromResId());
    }

    @Test
    public void venueMapShowsTheVenueAndRoutesFromMyPositionByCarTransitAndFoot() throws Exception {
        fix(36.6700, 117.0100);
        // The venue opens the marker screen in venue mode, which shows that venue and offers
        // routes.
        Venue venue = WSVenue.getVenueDetail(1);
        MapMarkerActivity marker = open(MapMarkerActivity.class, new Intent().putExtra("venue", venue));
        MapView map = marker.findViewById(R.id.mapview);
        MapOverItemShop shop = only(map, MapOverItemShop.class);
        assertEquals("趵突泉茶餐厅", firstVenue(shop));
        // After showing the venue, the map centers on 36679200 microdegrees, not on the fix at
        // 36670000.
        waitUntil(() -> map.getMapCenter().getLatitudeE6() == 36679200);
        Button route = marker.findViewById(R.id.route_button);
        assertEquals(View.VISIBLE, route.getVisibility());

        // The plans are matched by index to the route_text labels: plan 0 and plan 2 draw a
        // RouteOverlay, and plan 1 draws a TransitOverlay.
        Class<?>[] overlays = {RouteOverlay.class, TransitOverlay.class, RouteOverlay.class};
        String[] names = app.getResources().getStringArray(R.array.route_text);
        for (int plan = 0; plan < 3; plan++) {
            // Captures the current overlay so the wait below can tell when the route result has
            // replaced it.
            Object before = map.getOverlays().get(0);
            route.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(plan);
            assertEquals(names[plan], route.getText().toString());
            waitUntil(() -> map.getOverlays().get(0) != before);
            assertTrue(overlays[plan].isInstance(map.getOverlays().get(0)));
            // Each route recenters the map on the fix (36.67 becomes 36670000) at zoom 16.
            assertEquals(36670000, map.getMapCenter().getLatitudeE6());
            assertEquals(16, map.getZoomLevel());
        }
    }

    @Test
    public void aPointTappedOnThePickerBecomesTheNewPlacesPositionInDegrees() throws Exception {
        fix(36.6792, 117.0193);
        DigActivity dig = open(DigActivity.class, new Intent());
        dig.findViewById(R.id.dip_coord_map).performClick();
        // The coordinate button starts the picker for a result. It passes no extras, which tells
        // the picker apart from the venue mode, where the venue comes as an extra.
        IntentForResult request = shadowOf(dig).getNextStartedActivityForResult();
        assertEquals(MapMarkerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertNull(request.intent.getExtras());

        MapMarkerActivity picker = open(MapMarkerActivity.class, request.intent);
        View root = picker.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.myplace_info).getVisibility() == View.VISIBLE);
        assertEquals("我的位置：117.019300,36.679200", text(root, R.id.myplace_info));
        MapView map = picker.findViewById(R.id.mapview);
        // The target is 40 pixels right of and 30 pixels above the map center, so it differs from
        // the fix. It is converted back to a map point for later comparison.
        GeoPoint at = map.getProjection().fromPixels(map.getWidth() / 2 + 40, map.getHeight() / 2 - 30);
        // No marker stands here, so the tap uses no vertical offset.
        tap(map, at, 0);
        assertEquals("点击标注该点", text(root, R.id.shop_name_text));
        View pop = (View) root.findViewById(R.id.shop_name_text).getParent();
        // The popup is placed on the map at exactly the tapped point.
        assertEquals(at.getLatitudeE6(), ((MapView.LayoutParams) pop.getLayoutParams()).point.getLatitudeE6());
        root.findViewById(R.id.shop_name_text).performClick();
        assertTrue(picker.isFinishing());
        String coord = shadowOf(picker).getResultIntent().getStringExtra("coord");
        // The result is "longitude,latitude" in degrees, for example 117059300 microdegrees giving
        // 117.0593 before the comma.
        assertEquals(at.getLongitudeE6() / 1E6 + "," + at.getLatitudeE6() / 1E6, coord);

        // Hands the picker's result back to the digging screen, as the platform would when the
        // picker finishes.
        shadowOf(dig).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(coord, text(dig.getWindow().getDecorView(), R.id.dip_coord_val));
        // The type and city spinners fill asynchronously, and posting before they are filled would
        // have no choices to send.
        waitUntil(() -> ((Spinner) dig.findViewById(R.id.place_type)).getAdapter() != null
                && ((Spinner) dig.findViewById(R.id.spinner_city)).getAdapter() != null);
        String name = "picked" + System.nanoTime();
        ((EditText) dig.findViewById(R.id.place_name)).setText(name);
        ((EditText) dig.findViewById(R.id.place_address)).setText("road 3");
        dig.findViewById(R.id.tip_post_button).performClick();
        waitUntil(dig::isFinishing);
        // The new place is found by its unique name near the picked point, under the logged-in
        // user's uid.
        assertEquals(name, WSVenue.getVenueList(user.getUid(), at, 500, name, 0, 10, 1).get(0).getVenue());
    }

    @Test
    public void locationFixesKeepArrivingAfterTheScreenPausesAndResumes() {
        fix(36.6792, 117.0193);
        ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class, new Intent()).setup();
        // Waits for the first fix, so the later change to 36.70 must come from a listener that is
        // still registered after the pause and resume.
        waitUntil(() -> Tutu.curLocation != null);
        sign.pause().resume();
        // fix both updates the last known location and returns the Location, which is then
        // delivered as a live update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(36.70, 117.05));
        waitUntil(() -> Tutu.curLocation.getLatitude() == 36.70);
    }

    @Test
    public void offlineTheScreensShowMyPositionWithoutAnAddress() {
        fix(36.6792, 117.0193);
        // With no active network, reverse lookup of the address is impossible. The screens must
        // still place the location overlay.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchActivity search = open(SearchActivity.class, new Intent());
        only(search.findViewById(R.id.mapview), MyLocationOverlay.class);
        MapMainActivity main = open(MapMainActivity.class, new Intent());
        only(main.findViewById(R.id.bmapsView), MyLocationOverlay.class);
        MapMarkerActivity picker = open(MapMarkerActivity.class, new Intent());
        MapView map = picker.findViewById(R.id.mapview);
        // The picker has no venue extra, so it is in picking mode. Its overlay list may hold more
        // than one overlay, so only index 0 is checked.
        waitUntil(() -> map.getOverlays().get(0) instanceof MyLocationOverlay);
        // Runs posted main-thread work, so any late address update would already be shown before
        // the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.findViewById(R.id.myplace_info).getVisibility());
        assertFalse(((TextView) main.findViewById(R.id.drawer_title)).getText().toString().startsWith("我的位置："));
        assertEquals(View.GONE, picker.findViewById(R.id.myplace_info).getVisibility());
        // Offline, no fallback "longitude,latitude" address is stored.
        assertNull(Tutu.curLocationAddr);
    }

    @Test
    public void withoutAFixTheMapGivesUpAfterTenSeconds() throws Exception {
        MapMainActivity main = open(MapMainActivity.class, new Intent());
        // No fix is given. The real ten-second sleep lets the screen's location timeout pass
        // before the toast is checked.
        Thread.sleep(10000);
        waitUntil(() -> app.getString(R.string.location_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void aLocationUpdateOnAPhoneWithoutWifiSavesAndBroadcastsTheFirstFix() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ((ShadowContextImpl) Shadow.extract(act.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4120, 17001);
        phone.setCellLocation(cell);
        ActivityUtil.updateLocation(act, true);
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(36.6792, 117.0193));
        // The saved latitude is read back as a string, in the same "36.6792" form as the degrees
        // given.
        waitUntil(() -> ActivityUtil.getLatitude(act).equals("36.6792"));
        assertEquals("117.0193", ActivityUtil.getLongitude(act));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals(ActivityUtil.INTENT_ACTION_REFRESH_LOCATION, refresh.getAction());
        // The last broadcast carries the fix's latitude as a double, compared with a delta of 0.
        assertEquals(36.6792, refresh.getDoubleExtra("latitude", 0), 0);
    }
}
