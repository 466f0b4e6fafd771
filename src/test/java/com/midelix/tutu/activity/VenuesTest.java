/*
 * Exercises the venue screens end to end against the service: the nearby list with its distance
 * filter, keyword search and paging, then the venue page, venue info, check-in, tips and replies,
 * want-to-go, adding a place, the album and the visitor list. setUp logs in a user, resets the
 * static Tutu.config to fixed province and city ids, clears Tutu.curLocation and simulates one GPS
 * fix, so each distance choice yields a predictable set of venues the service is expected to hold
 * already. Most tests create a fresh venue through WSVenue with a nanoTime-suffixed name, so it
 * starts with no visits, photos or tips. After acting through the UI, they read the result back
 * through the same client. tearDown restores Tutu.avgpage, which the paging test lowers.
 */
package com.midelix.tutu.activity;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.newUser;
import static com.midelix.tutu.StandIns.next;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.midelix.tutu.StandIns;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.map.MapMainActivity;
import com.midelix.tutu.activity.map.MapMarkerActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.user.UserListActivity;
import com.midelix.tutu.activity.venue.CheckInActivity;
import com.midelix.tutu.activity.venue.DigActivity;
import com.midelix.tutu.activity.venue.ScheduleActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.activity.venue.VenueAlbumActivity;
import com.midelix.tutu.activity.venue.VenueAlbumTabActivity;
import com.midelix.tutu.activity.venue.VenueAlbumThumbActivity;
import com.midelix.tutu.activity.venue.VenueHomeActivity;
import com.midelix.tutu.activity.venue.VenueInfoActivity;
import com.midelix.tutu.activity.venue.VenueTipsActivity;
import com.midelix.tutu.activity.venue.WriteTipActivity;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Comment;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.Tip;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    /**
     * Set by setUp and used for its session id and uid whenever a test adds content through
     * WSVenue as the logged-in user.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        user = loggedIn();
        // A new Config replaces whatever an earlier test left in the static field, including the
        // chosen distance that chooseDistance stores there.
        Tutu.config = new Config();
        Tutu.config.setProvince_id(274);
        Tutu.config.setCity_id(275);
        // Cleared so that no position set by an earlier test, such as the one the dig test
        // assigns, is reused; the simulated fix below is then the only position available.
        Tutu.curLocation = null;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(117.024967);
        here.setLatitude(36.682785);
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        // Restores the page size the other tests expect, because the paging test sets it to 2 and
        // the field is static.
        Tutu.avgpage = 10;
    }

    // ---- helpers

    private static void toastShown(int text) {
        String s = RuntimeEnvironment.getApplication().getString(text);
        waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        // Works for any view id that resolves to a TextView, including the buttons and EditTexts
        // read in these tests.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String opened(Activity from) {
        return next(from).getComponent().getClassName();
    }

    private static List<String> names(SignActivity sign) {
        List<String> l = new ArrayList<>();
        ListAdapter rows = sign.getListAdapter();
        // Every adapter row is cast to Venue, so this helper suits only lists whose adapter holds
        // venues.
        for (int i = 0; i < rows.getCount(); i++) l.add(((Venue) rows.getItem(i)).getVenue());
        return l;
    }

    private static SignActivity loaded(SignActivity sign) {
        // The loading layout is hidden once a list request has finished, so callers read names
        // only after the data has arrived.
        waitUntil(() -> sign.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return sign;
    }

    private static void chooseDistance(SignActivity sign, int which) {
        sign.findViewById(R.id.button_distances).performClick();
        // The index picks from the distance dialog: the default label is 500米以内, index 1 is
        // labelled 1公里以内, and the tests expect index 3 to reach across the whole city.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        loaded(sign);
    }

    private static void more(SignActivity sign) {
        ListView list = sign.getListView();
        // The list has a header at position 0, rows at 1 to count, and the "more" footer at count
        // + 1. With 2 rows, the footer is clicked at position 3.
        list.performItemClick(null, sign.getListAdapter().getCount() + 1, 0);
        View progress = list.findViewById(R.id.more_progress);
        // The footer's progress view hides when the next page has been appended, so the names read
        // afterwards include it.
        waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    /** A new place far from the device, added through the app's client, as the list returns it. */
    private Venue newVenue() throws Exception {
        String name = "place" + System.nanoTime();
        // The unique name lets the lookup below find this place alone. The coordinates lie far
        // from the simulated fix, so the place does not show up in the nearby lists.
        WSVenue.addPlace(user.getSessionid(), user.getUid(), name, "road 1", 11, 300, 301, "118.79,32.06");
        // get(0) throws when the lookup returns nothing, which fails the test if the place was not
        // stored.
        return WSVenue.getVenueList(user.getUid(), name, 0, 10, 1, 0).get(0);
    }

    private static byte[] png() {
        // An 8 by 8 blank bitmap encoded to bytes serves as the photo payload; the assertions
        // count photos, so its content does not matter.
        return DataUtil.BitmapToBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** Picks a photo from the gallery and crops it, the host's part done by hand. */
    private static void pickPhoto(Activity a, int imageView) {
        a.findViewById(imageView).performClick();
        // Dialog item 0 starts the gallery pick. Each getNextStartedActivityForResult call must
        // follow the step that starts that activity, or it would read the wrong intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The crop result returns the 320 by 320 bitmap in the "data" extra, which is where the
        // activity reads the cropped photo from.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    // ---- 1. nearby venues

    @Test
    public void nearbyVenuesComeFromThePositionAndOpenVenueDigAndMap() {
        SignActivity sign = loaded(open(SignActivity.class, new Intent()));
        assertEquals("500米以内", text(sign, R.id.button_distances));
        assertTrue(names(sign).contains("芙蓉街咖啡"));
        // At the default 500 metre range, 芙蓉街咖啡 is expected inside and 趵突泉茶餐厅 outside.
        assertFalse(names(sign).contains("趵突泉茶餐厅"));

        int row = names(sign).indexOf("芙蓉街咖啡");
        // List positions count the header view, so adapter row r is clicked at position r + 1.
        sign.getListView().performItemClick(null, row + 1, 0);
        Intent venue = next(sign);
        assertEquals(VenueActivity.class.getName(), venue.getComponent().getClassName());
        assertEquals("芙蓉街咖啡", ((Venue) venue.getSerializableExtra("venue")).getVenue());

        shadowOf(sign).clickMenuItem(R.id.item_menu_add);
        assertEquals(DigActivity.class.getName(), opened(sign));
        shadowOf(sign).clickMenuItem(R.id.item_menu_map);
        Intent map = next(sign);
        assertEquals(MapMainActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened with overlaytype 1; 0 is only the fallback default of getIntExtra.
        assertEquals(1, map.getIntExtra("overlaytype", 0));
    }

    @Test
    public void keywordSearchUsesTheCategoryAndKeepsAHistory() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignActivity sign = loaded(open(SignActivity.class, new Intent()));
        sign.findViewById(R.id.edit_search).performClick();
        // The popup's content view is kept and reused after the later clicks on the search field,
        // so the test depends on the activity reusing the same popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Spinner type = popup.findViewById(R.id.search_type);
        waitUntil(() -> type.getAdapter() != null);
        assertEquals("美食", type.getAdapter().getItem(0));
        String keyword = "咖啡";
        // Category 0 is 美食. Searching 咖啡 under category 1 finds nothing, while the same keyword
        // under category 0 finds 芙蓉街咖啡, so the category filters the search.
        type.setSelection(1);
        ((EditText) popup.findViewById(R.id.edit_text_search)).setText(keyword);
        popup.findViewById(R.id.button_search).performClick();
        loaded(sign);
        assertTrue(names(sign).isEmpty());

        sign.findViewById(R.id.edit_search).performClick();
        // The keyword is not typed again: the popup's edit text still holds it from the first
        // search.
        type.setSelection(0);
        popup.findViewById(R.id.button_search).performClick();
        loaded(sign);
        assertEquals(Arrays.asList("芙蓉街咖啡"), names(sign));
        assertEquals(keyword, text(sign, R.id.edit_search));

        // Reset must clear the search field and reload the list without the keyword.
        sign.findViewById(R.id.button_reset).performClick();
        loaded(sign);
        assertTrue(names(sign).size() >= 1);
        assertEquals("", text(sign, R.id.edit_search));

        sign.findViewById(R.id.edit_search).performClick();
        ListView history = popup.findViewById(R.id.search_log_list);
        waitUntil(() -> history.getVisibility() == View.VISIBLE);
        assertTrue(history.getAdapter().getCount() >= 1);
        int row = 0;
        while (!keyword.equals(history.getAdapter().getItem(row))) row++;
        // The history list has no header, so row and position are the same; clicking an entry
        // reruns that search.
        history.performItemClick(null, row, 0);
        loaded(sign);
        assertEquals(Arrays.asList("芙蓉街咖啡"), names(sign));
    }

    @Test
    public void theChosenDistanceBoundsTheListAndCityWideKeepsToTheCurrentCity() throws Exception {
        SignActivity sign = loaded(open(SignActivity.class, new Intent()));
        chooseDistance(sign, 1);
        assertEquals("1公里以内", text(sign, R.id.button_distances));
        assertTrue(names(sign).containsAll(Arrays.asList("芙蓉街咖啡", "趵突泉茶餐厅")));
        assertFalse(names(sign).contains("大明湖火锅"));
        // The chosen dialog index, not the distance itself, is stored in the static config.
        assertEquals(1, Tutu.config.getDistances());

        chooseDistance(sign, 3);
        assertTrue(names(sign).containsAll(Arrays.asList("芙蓉街咖啡", "趵突泉茶餐厅", "大明湖火锅", "泉城影城")));
        // Per the test name, 栈桥酒吧 is expected to belong to another city, so even the widest range
        // leaves it out.
        assertFalse(names(sign).contains("栈桥酒吧"));
    }

    @Test
    public void moreAsksForTheNextPageByTheSameRuleAndANewSearchStartsAtTheFirst() {
        // With 2 per page, the first request returns two venues and each "more" appends the next
        // two of the same query.
        Tutu.avgpage = 2;
        SignActivity sign = loaded(open(SignActivity.class, new Intent()));
        chooseDistance(sign, 2);
        assertEquals(Arrays.asList("趵突泉茶餐厅", "大明湖火锅"), names(sign));
        more(sign);
        assertEquals(Arrays.asList("趵突泉茶餐厅", "大明湖火锅", "泉城影城", "芙蓉街咖啡"), names(sign));

        chooseDistance(sign, 3);
        // Choosing a new distance starts again from the first page, so the list shrinks back to
        // two rather than keeping the four already loaded.
        assertEquals(Arrays.asList("趵突泉茶餐厅", "大明湖火锅"), names(sign));
        more(sign);
        assertEquals(4, names(sign).size());
    }

    // ---- 2. venue page

    @Test
    public void venuePageWithoutMayorLeadsToCheckInAndWriteTip() throws Exception {
        Venue v = newVenue();
        VenueActivity page = open(VenueActivity.class, new Intent().putExtra("venue", v));
        // The scroll view becomes visible once the venue details have loaded; reading the texts
        // earlier would see the empty layout.
        waitUntil(() -> page.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.content_no_mayor), text(page, R.id.text_mayor_describe));
        assertEquals(page.getString(R.string.content_no_visit_here), text(page, R.id.text_venue_recent_piecenum));
        // Without a mayor, tapping the mayor area leads to check-in for this venue, passed as the
        // "vid" extra.
        page.findViewById(R.id.mayor_layout).performClick();
        Intent checkIn = next(page);
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(v.getVid(), checkIn.getIntExtra("vid", 0));
        page.findViewById(R.id.tip_layout).performClick();
        assertEquals(WriteTipActivity.class.getName(), opened(page));
    }

    @Test
    public void venuePageShowsMayorPhotosAndCountsAndOpensItsScreens() throws Exception {
        Venue v = newVenue();
        User mayor = newUser();
        // The future mayor checks in twice, once with a photo, and the logged-in user once. That
        // makes two distinct visitors, one photo and one tip, which the counts below expect as
        // 2人来过, 1张照片 and 1条攻略.
        WSVenue.addSignIn(mayor.getSessionid(), mayor.getUid(), v.getVid(), "first", png(), 0);
        WSVenue.addSignIn(mayor.getSessionid(), mayor.getUid(), v.getVid(), "again", null, 0);
        WSVenue.addSignIn(user.getSessionid(), user.getUid(), v.getVid(), "me too", null, 0);
        WSVenue.addTip(user.getSessionid(), user.getUid(), v.getVid(), "try the noodles", null, 0);

        VenueActivity page = open(VenueActivity.class, new Intent().putExtra("venue", v));
        waitUntil(() -> page.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);
        assertEquals(mayor.getNickname(), text(page, R.id.text_mayor_name_venue));
        assertEquals("2人来过", text(page, R.id.text_venue_recent_piecenum));
        assertEquals("1张照片", text(page, R.id.text_venue_album_piecenum));
        assertEquals("1条攻略", text(page, R.id.text_venue_tip_piecenum));
        assertEquals(1, ((GridView) page.findViewById(R.id.album_image_gridview)).getAdapter().getCount());

        page.findViewById(R.id.text_mayor_name_venue).performClick();
        Intent profile = next(page);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mayor.getUid(), ((User) profile.getSerializableExtra("user")).getUid());

        // Each row pairs a clickable view with the activity its click must start; opened reads the
        // start made by that click.
        Object[][] rows = {
                {R.id.recent_layout, UserListActivity.class}, {R.id.tip_layout, VenueTipsActivity.class},
                {R.id.button_check_in, CheckInActivity.class}, {R.id.venue_action_left, CheckInActivity.class},
                {R.id.venue_action_mid, WriteTipActivity.class}, {R.id.venue_action_right, ScheduleActivity.class},
                {R.id.venue_home_btn, VenueInfoActivity.class}, {R.id.venue_event_btn, VenueHomeActivity.class},
                {R.id.venue_map_btn, MapMarkerActivity.class}};
        for (Object[] r : rows) {
            page.findViewById((Integer) r[0]).performClick();
            assertEquals(((Class<?>) r[1]).getName(), opened(page));
        }
        long t = SystemClock.uptimeMillis();
        // The grid reacts to a raw ACTION_UP touch at (1, 1) rather than to an item click, and it
        // opens the album tabs.
        page.findViewById(R.id.album_image_gridview)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(VenueAlbumTabActivity.class.getName(), opened(page));
    }

    // ---- 3. venue info

    @Test
    public void venueInfoShowsAddressHoursSpecialsAtmosphereAndRatings() throws Exception {
        // Reads an existing venue by name with 0 as the third argument; its address, hours,
        // specials, atmosphere and ratings are expected to be stored on the service already.
        Venue v = WSVenue.getVenueList(user.getUid(), "趵突泉茶餐厅", 0, 10, 1, 0).get(0);
        VenueInfoActivity info = open(VenueInfoActivity.class, new Intent().putExtra("venue", v));
        // The name is empty until the details arrive, so a non-empty name marks the page as
        // filled.
        waitUntil(() -> !text(info, R.id.venue_name).isEmpty());
        assertEquals("济南市历下区趵突泉南路5号", text(info, R.id.venue_address));
        assertEquals("10:00-22:00", text(info, R.id.venue_shop_hours));
        assertEquals("把子肉, 九转大肠", text(info, R.id.venue_special));
        assertEquals("安静", text(info, R.id.venue_sphere));
        assertEquals(4.0f, ((RatingBar) info.findViewById(R.id.venue_rating_bar_hj)).getRating(), 0.01);
    }

    // ---- 4. check in

    @Test
    public void checkInSendsTextFaceAndPhotoAndShowsTheResult() throws Exception {
        Venue v = newVenue();
        CheckInActivity checkIn = open(CheckInActivity.class, new Intent().putExtra("vid", v.getVid()));
        checkIn.findViewById(R.id.check_in_post_button).performClick();
        // Posting with neither text nor photo shows the "no info" toast and sends nothing.
        toastShown(R.string.text_send_noinfo);

        EditText edit = checkIn.findViewById(R.id.check_in_edit);
        edit.setText("lunch ");
        // An ACTION_UP touch on the edit text must keep the face panel hidden; only the face
        // button opens the grid.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, checkIn.findViewById(R.id.face_layout).getVisibility());
        checkIn.findViewById(R.id.face_btn).performClick();
        GridView faces = checkIn.findViewById(R.id.face_grid);
        faces.performItemClick(null, 0, 0);
        // Face 0 is appended to the text as "/爱", so "lunch " becomes "lunch /爱".
        assertEquals("lunch /爱", edit.getText().toString());
        pickPhoto(checkIn, R.id.image_check_in);
        checkIn.findViewById(R.id.check_in_post_button).performClick();
        waitUntil(() -> checkIn.findViewById(R.id.checkin_back_info).isShown());
        // A first check-in at a new venue is expected to earn 10 points and bring the shown total
        // to 10.
        assertEquals("你第1次在" + v.getVenue() + "签到", text(checkIn, R.id.checkin_back_info));
        assertEquals("本次签到获得10积分", text(checkIn, R.id.checkin_integral_rule));
        assertEquals("10", text(checkIn, R.id.checkin_integral_total));
        List<Sign> photos = WSVenue.getSignAlbum(user, v.getVid(), 0);
        // The sent text is read back from the venue's album, page 0, confirming that the photo
        // check-in was stored with it.
        assertEquals("lunch /爱", photos.get(0).getText());
        checkIn.findViewById(R.id.check_in_finish_btn).performClick();
        assertTrue(checkIn.isFinishing());
    }

    // ---- 5. write a tip

    @Test
    public void writeTipKeepsTheCroppedPhotoAndSendsItWithTheText() throws Exception {
        Venue v = newVenue();
        WriteTipActivity write = open(WriteTipActivity.class, new Intent().putExtra("vid", v.getVid()));
        write.findViewById(R.id.tip_post_button).performClick();
        // The tip screen applies the same empty-post check as check-in.
        toastShown(R.string.text_send_noinfo);

        ((EditText) write.findViewById(R.id.tip_edit)).setText("ask for the window seat");
        pickPhoto(write, R.id.image_venue_avatar);
        // Returning from the crop keeps the tip screen open, with the photo held for the post.
        assertFalse(write.isFinishing());
        write.findViewById(R.id.tip_post_button).performClick();
        waitUntil(write::isFinishing);
        Tip tip = WSVenue.getTipsByVid(v.getVid(), 0).get(0);
        assertEquals("ask for the window seat", tip.getText());
        // The uploaded photo is stored as a URL under "img" in the venue JSON of the tip.
        assertTrue(new JSONObject(tip.getVenue().getJson()).getString("img").startsWith("http"));
    }

    // ---- 6. tips and one tip

    @Test
    public void tipsOfAVenueOpenATipWhoseRepliesCanBeSent() throws Exception {
        Venue v = newVenue();
        WSVenue.addTip(user.getSessionid(), user.getUid(), v.getVid(), "come early", null, 0);
        VenueTipsActivity tips = open(VenueTipsActivity.class, new Intent().putExtra("venue", v));
        waitUntil(() -> tips.getListAdapter().getCount() == 1);
        assertEquals(v.getVenue(), text(tips, R.id.title_text));
        // The tips list has no header, so position 0 is the first tip.
        tips.getListView().performItemClick(null, 0, 0);
        Intent one = next(tips);
        assertEquals(TipDetailActivity.class.getName(), one.getComponent().getClassName());

        TipDetailActivity detail = open(TipDetailActivity.class, one);
        // The progress view is looked up inside the list view and hides once the replies have
        // loaded; a new tip has none.
        View progress = detail.getListView().findViewById(R.id.progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("come early", text(detail, R.id.text_post_body));
        assertEquals(0, detail.getListAdapter().getCount());
        detail.findViewById(R.id.button_send).performClick();
        // Sending an empty reply shows a prompt to type one.
        toastShown(R.string.text_reply_input);

        ((EditText) detail.findViewById(R.id.edit_reply)).setText("thanks");
        detail.findViewById(R.id.button_send).performClick();
        toastShown(R.string.text_reply_success);
        // After a successful reply, the list reloads and shows it as its only row.
        waitUntil(() -> detail.getListAdapter().getCount() == 1);
        assertEquals("thanks", ((Comment) detail.getListAdapter().getItem(0)).getText());
    }

    @Test
    public void aFailedReplyHidesTheProgressBar() throws Exception {
        Venue v = newVenue();
        WSVenue.addTip(user.getSessionid(), user.getUid(), v.getVid(), "quiet at noon", null, 0);
        Tip tip = WSVenue.getTipsByVid(v.getVid(), 0).get(0);
        // The tip is passed under the "tip" extra, the key the detail screen reads, without going
        // through the tips list.
        TipDetailActivity detail = open(TipDetailActivity.class, new Intent().putExtra("tip", tip));
        View progress = detail.getListView().findViewById(R.id.progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        String server = System.getProperty("tutu.server");
        System.setProperty("tutu.server", "http://127.0.0.1:1");
        try {
            ((EditText) detail.findViewById(R.id.edit_reply)).setText("thanks");
            detail.findViewById(R.id.button_send).performClick();
            toastShown(R.string.text_reply_error);
        } finally {
            System.setProperty("tutu.server", server);
        }
        // After the failure, the progress view must be hidden again and the send button enabled,
        // so the user can retry.
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(detail.findViewById(R.id.button_send).isEnabled());
    }

    // ---- 7. want to go

    @Test
    public void wantToGoIsSentAndCountedAtTheVenue() throws Exception {
        Venue v = newVenue();
        ScheduleActivity want = open(ScheduleActivity.class, new Intent().putExtra("vid", v.getVid()));
        want.findViewById(R.id.schedult_post_button).performClick();
        toastShown(R.string.text_send_noinfo);
        ((EditText) want.findViewById(R.id.schedule_edit)).setText("with friends on friday");
        want.findViewById(R.id.schedult_post_button).performClick();
        waitUntil(want::isFinishing);
        // The success toast is checked after finishing, so it must still be the latest toast once
        // the activity has closed.
        toastShown(R.string.text_send_ok);
        assertEquals(1, WSVenue.getVenueDetail(v.getVid()).getWants());
    }

    // ---- 8. add a place

    @Test
    public void digAddsAPlaceInTheChosenAreaOnceAndChecksItsFields() throws Exception {
        // The city id and a position are set directly, so the dig screen starts from these values
        // rather than from the simulated fix.
        Tutu.config.setCity_id(276);
        Tutu.curLocationAddr = "芙蓉街";
        Tutu.curLocation = new Location("gps");
        Tutu.curLocation.setLongitude(121.45);
        Tutu.curLocation.setLatitude(37.46);
        DigActivity dig = open(DigActivity.class, new Intent());
        Spinner province = dig.findViewById(R.id.spinner_province);
        Spinner city = dig.findViewById(R.id.spinner_city);
        Spinner type = dig.findViewById(R.id.place_type);
        Spinner subtype = dig.findViewById(R.id.sub_place_type);
        waitUntil(() -> city.getAdapter() != null && type.getAdapter() != null);
        assertEquals("芙蓉街", text(dig, R.id.dip_coord_val));
        assertEquals("山东", province.getSelectedItem());
        assertEquals("青岛", city.getSelectedItem());
        province.setSelection(2);
        // Idling the main looper runs the selection callbacks, which reload the city list for the
        // new province; the same holds for the type and subtype choices below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("南京", city.getSelectedItem());

        type.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Type 1 lists KTV first; subtype 2 is the one the added venue is expected to carry as 酒吧.
        assertEquals("KTV", subtype.getSelectedItem());
        subtype.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        dig.findViewById(R.id.tip_post_button).performClick();
        // The fields are checked name first, then address, so each click fixes one field and meets
        // the next prompt.
        toastShown(R.string.text_dip_place_name);
        String name = "bar" + System.nanoTime();
        ((EditText) dig.findViewById(R.id.place_name)).setText(name);
        dig.findViewById(R.id.tip_post_button).performClick();
        toastShown(R.string.text_dip_place_intro);
        ((EditText) dig.findViewById(R.id.place_address)).setText("road 9");
        dig.findViewById(R.id.tip_post_button).performClick();
        waitUntil(dig::isFinishing);
        toastShown(R.string.text_send_ok);
        // The lookup uses the unique name and 301, which the test expects the new place to carry
        // once 南京 is chosen.
        Venue added = WSVenue.getVenueList(user.getUid(), name, 301, 10, 1, 0).get(0);
        assertEquals("road 9", added.getAddress());
        assertEquals("酒吧", added.getCatename());

        // A second dig with the same name and address must be refused as already existing. Only
        // the type spinner is waited on, because the area selections are left as they are.
        DigActivity again = open(DigActivity.class, new Intent());
        waitUntil(() -> ((Spinner) again.findViewById(R.id.place_type)).getAdapter() != null);
        ((EditText) again.findViewById(R.id.place_name)).setText(name);
        ((EditText) again.findViewById(R.id.place_address)).setText("road 9");
        again.findViewById(R.id.tip_post_button).performClick();
        toastShown(R.string.text_send_isexist);
    }

    // ---- 9. album

    @Test
    public void albumShowsTheVenuePhotosAsGridAndFeedAndOpensASign() throws Exception {
        Venue v = newVenue();
        WSVenue.addSignIn(user.getSessionid(), user.getUid(), v.getVid(), "no photo", null, 0);
        WSVenue.addSignIn(user.getSessionid(), user.getUid(), v.getVid(), "with photo", png(), 0);
        VenueAlbumTabActivity tabs = open(VenueAlbumTabActivity.class, new Intent().putExtra("venue", v));
        // The tab host holds two tabs, tagged "first tab" and "second tab"; their content intents
        // are opened as separate activities below.
        Intent thumbs = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("first tab")).getContentAsIntent();
        Intent feed = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("second tab")).getContentAsIntent();

        VenueAlbumThumbActivity grid = open(VenueAlbumThumbActivity.class, thumbs);
        GridView cells = grid.findViewById(R.id.grid_view_badges);
        // Only the check-in with a photo appears in the album, so the check-in without one leaves
        // the grid with a single cell.
        waitUntil(() -> cells.getAdapter().getCount() == 1);
        cells.performItemClick(null, 0, 0);
        Intent sign = next(grid);
        assertEquals(SignDetailActivity.class.getName(), sign.getComponent().getClassName());
        // The grid cell passes the chosen sign under the "sign" extra to the detail screen.
        assertEquals("with photo", ((Sign) sign.getSerializableExtra("sign")).getText());

        VenueAlbumActivity list = open(VenueAlbumActivity.class, feed);
        waitUntil(() -> list.getListAdapter().getCount() == 1);
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(SignDetailActivity.class.getName(), opened(list));
    }

    // ---- 10. visitors

    @Test
    public void visitorsOfAVenueOpenTheirProfiles() throws Exception {
        Venue v = newVenue();
        User other = newUser();
        // Only the other user checks in, so the visitor list must hold exactly one row, that user,
        // which opens their profile under the "user" extra.
        WSVenue.addSignIn(other.getSessionid(), other.getUid(), v.getVid(), "hello", null, 0);
        UserListActivity visitors = open(UserListActivity.class, new Intent().putExtra("venue", v));
        waitUntil(() -> visitors.getListAdapter().getCount() == 1);
        assertEquals(v.getVenue(), text(visitors, R.id.title));
        visitors.getListView().performItemClick(null, 0, 0);
        Intent profile = next(visitors);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.getUid(), ((User) profile.getSerializableExtra("user")).getUid());
    }
}
