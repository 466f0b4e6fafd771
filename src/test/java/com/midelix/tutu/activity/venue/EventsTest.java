/*
 * Robolectric tests that drive the venue event screens against the WSVenue and WSUser services:
 * venue home, category event list, event detail, the user's badges, the consume list and the shop
 * badge screen. Each test logs in through StandIns.loggedIn, opens an activity with open(class,
 * intent), and waits with waitUntil for data that loads after the screen opens. It then clicks
 * views and reads the intent the click started through next. Tests that exchange a badge first
 * earn points with check-ins, so the order within a test (check in, exchange, then reopen the
 * screen) matters.
 */
package com.midelix.tutu.activity.venue;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.next;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.midelix.tutu.StandIns;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.ConsumeDetailActivity;
import com.midelix.tutu.activity.user.UserConsumeListActivity;
import com.midelix.tutu.activity.user.UserExchangeBadgeActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Event;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    /**
     * Only the newest toast counts, so an older toast with the same text cannot satisfy the wait;
     * text.equals also returns false while no toast has been shown yet, giving null.
     */
    private static void toastShown(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row the list shows at a position, once its adapter holds that many rows. */
    private static View row(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        // The adapter fills after the screen opens, and getChildAt indexes only laid-out children,
        // so both conditions are needed before a row view can be returned; callers therefore only
        // ask for positions that fit on screen.
        waitUntil(() -> list.getCount() > position && list.getChildAt(position) != null);
        return list.getChildAt(position);
    }

    private static Intent eventIntent(Venue venue, Event event) {
        return new Intent().putExtra("venue", venue).putExtra("event", event);
    }

    /** Earns points by check-ins at a venue: 10 for the first, 5 for each later one. */
    private static void checkIns(User user, int times) throws Exception {
        // Worked numbers: 4 check-ins give 10+5+5+5 = 25 points, and the exchange test then
        // expects 5 left, so event 31's badge costs 20; 3 check-ins give exactly 20, enough for
        // one exchange.
        for (int k = 0; k < times; k++) {
            WSVenue.addSignIn(user.getSessionid(), user.getUid(), 3, "hi", null, 0);
        }
    }

    /** Taps the exchange button of an event and confirms the dialog. */
    private static void exchange(EventActivity event) {
        event.findViewById(R.id.exchange_button).performClick();
        // Read right after the click, because the click is what shows the confirmation dialog;
        // without a dialog this returns null and the next line throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps a badge row's button and sends the mobile number from the popup it opens. */
    private static void join(Activity a, int listId, String mobile) {
        // Always uses row 0, and the popup is looked up after the click that opens it; each call
        // opens and reads a new popup, so two joins in a row work.
        row(a, listId, 0).findViewById(R.id.badge_consume).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.join_mobile)).setText(mobile);
        popup.findViewById(R.id.join_send_button).performClick();
    }

    @Test
    public void venueHomeShowsCategoriesWithFirstEventsAndBadges() throws Exception {
        loggedIn();
        Venue venue = WSVenue.getVenueDetail(3);
        VenueHomeActivity home = open(VenueHomeActivity.class, new Intent().putExtra("venue", venue));
        AdapterView<?> cates = home.findViewById(R.id.venue_event_cate_list);
        // Fetching the row first waits for loading, so the count checked next belongs to the
        // filled adapter rather than an empty one.
        View cate = row(home, R.id.venue_event_cate_list, 0);
        assertEquals(2, cates.getCount());
        assertEquals("优惠", ((TextView) cate.findViewById(R.id.venue_event_cate_title)).getText().toString());
        assertEquals("周二半价", ((TextView) cate.findViewById(R.id.event_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.venue_badge_layout).getVisibility());
        assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.venue_badge_list)).getCount());

        // Three click targets in the same row lead to different places: the category header opens
        // the list for category 1, and the event part and the whole item both open event 31.
        cate.findViewById(R.id.venue_event_cate_layout).performClick();
        // Each next(home) is called right after one click and takes the intent that click started.
        Intent list = next(home);
        assertEquals(VenueEventListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("cateid", 0));
        cate.findViewById(R.id.venue_event_layout).performClick();
        assertEquals(31, ((Event) next(home).getSerializableExtra("event")).getEid());
        cates.performItemClick(cate, 0, 0);
        Intent event = next(home);
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(31, ((Event) event.getSerializableExtra("event")).getEid());
    }

    @Test
    public void eventListShowsTheCategoryEventsAndOpensOne() throws Exception {
        loggedIn();
        Intent intent = new Intent().putExtra("cateid", 1).putExtra("catename", "优惠")
                .putExtra("venue", WSVenue.getVenueDetail(3));
        VenueEventListActivity list = open(VenueEventListActivity.class, intent);
        AdapterView<?> events = list.findViewById(R.id.event_list);
        View row = row(list, R.id.event_list, 0);
        assertEquals(1, events.getCount());
        assertEquals("周二半价", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
        events.performItemClick(row, 0, 0);
        Intent event = next(list);
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(31, ((Event) event.getSerializableExtra("event")).getEid());
    }

    @Test
    public void eventShowsItselfExchangesItsBadgeAndJoinsWithIt() throws Exception {
        User user = loggedIn();
        Venue venue = WSVenue.getVenueDetail(3);
        // The first event of this call is the 周二半价 event checked below, the same one that category
        // 1 of venue 3 lists.
        Event first = WSVenue.getEventList(3, 1, 0).get(0);
        EventActivity event = open(EventActivity.class, eventIntent(venue, first));
        assertEquals("周二半价", text(event, R.id.event_title));
        assertEquals("开始时间：2012-01-01", text(event, R.id.event_starttime));
        assertEquals("活动状态：正在进行...", text(event, R.id.event_status));
        // Before any check-in the user owns no badge, so once loading ends the badge area shows
        // the empty view with text_no_user_badge.
        waitUntil(() -> event.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
        assertEquals(event.getString(R.string.text_no_user_badge), text(event, R.id.text_no_result));

        // Check-ins must come before the exchange; without them the exchange is refused, as the
        // next test shows.
        checkIns(user, 4);
        exchange(event);
        toastShown("您已成功领取徽章!");
        assertEquals(5, WSUser.getUserDetail(user.getUid(), user.getUid()).getPoint());

        // A fresh activity is opened so that its badge list loads again and now holds the badge
        // just exchanged, which join taps as row 0.
        EventActivity again = open(EventActivity.class, eventIntent(venue, first));
        join(again, R.id.user_badge_list, "13800000000");
        toastShown("提交成功!");
        // A second join with the same badge is refused, so the service keeps the first join.
        join(again, R.id.user_badge_list, "13800000000");
        toastShown("您已经参加了该活动!");

        again.findViewById(R.id.consume_button).performClick();
        Intent consume = next(again);
        assertEquals(UserConsumeListActivity.class.getName(), consume.getComponent().getClassName());
        assertEquals(3, ((Venue) consume.getSerializableExtra("venue")).getVid());
    }

    @Test
    public void exchangeWithoutEnoughPointsIsRefusedAndAnEndedEventOffersNone() throws Exception {
        loggedIn();
        // With no check-ins the user has 0 points, so exchanging this event's badge is refused
        // with point_short.
        Event second = WSVenue.getEventList(3, 2, 0).get(0);
        EventActivity event = open(EventActivity.class, eventIntent(WSVenue.getVenueDetail(3), second));
        exchange(event);
        toastShown(event.getString(R.string.point_short));

        Event ended = WSVenue.getEventList(2, 0, 0).get(0);
        EventActivity old = open(EventActivity.class, eventIntent(WSVenue.getVenueDetail(2), ended));
        assertEquals("活动状态：已结束", text(old, R.id.event_status));
        // For an ended event the exchange button is disabled, not just hidden.
        assertFalse(old.findViewById(R.id.exchange_button).isEnabled());
    }

    @Test
    public void joiningChecksTheMobileNumber() throws Exception {
        User user = loggedIn();
        checkIns(user, 3);
        // The 3 check-ins give exactly the 20 points the exchange needs; exchanging here, through
        // the service, skips the dialog flow.
        WSUser.exchangeShopBadge(user, 31, user.getUid());
        EventActivity event = open(EventActivity.class,
                eventIntent(WSVenue.getVenueDetail(3), WSVenue.getEventList(3, 1, 0).get(0)));
        join(event, R.id.user_badge_list, "");
        toastShown("请输入手机号码");
        // Ten digits, one short of an 11-digit mobile, so the format check fails, while the empty
        // text above fails the presence check first.
        join(event, R.id.user_badge_list, "1380000000");
        toastShown("请检查号码是否正确");
    }

    @Test
    public void myBadgesListsThemJoinsForOneAndStopsLoadingWithNone() throws Exception {
        User user = loggedIn();
        UserExchangeBadgeActivity none = open(UserExchangeBadgeActivity.class, new Intent().putExtra("user", user));
        // Loading must end even when the list comes back empty.
        waitUntil(() -> none.findViewById(R.id.view_loading).getVisibility() == View.GONE);

        checkIns(user, 3);
        WSUser.exchangeShopBadge(user, 31, user.getUid());
        UserExchangeBadgeActivity mine = open(UserExchangeBadgeActivity.class, new Intent().putExtra("user", user));
        View row = row(mine, R.id.user_badge_list, 0);
        assertEquals("半价达人", ((TextView) row.findViewById(R.id.badge_name)).getText().toString());
        assertEquals("泉城影城", ((TextView) row.findViewById(R.id.badge_venue)).getText().toString());
        assertEquals("未消费", ((TextView) row.findViewById(R.id.badge_status)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.view_loading).getVisibility());
        join(mine, R.id.user_badge_list, "13800000000");
        toastShown("提交成功!");
        // Joining marks the user's first badge as sent (issend 1).
        assertEquals(1, WSUser.getUserBadge(user.getUid()).get(0).getIssend());
    }

    @Test
    public void consumeListShowsItsVenuesEventsAndTheUsersBadges() throws Exception {
        User user = loggedIn();
        checkIns(user, 3);
        WSUser.exchangeShopBadge(user, 31, user.getUid());
        Venue venue = WSVenue.getVenueDetail(1);
        UserConsumeListActivity list = open(UserConsumeListActivity.class, new Intent().putExtra("venue", venue));
        AdapterView<?> events = list.findViewById(R.id.consume_list);
        View row = row(list, R.id.consume_list, 0);
        assertEquals(1, events.getCount());
        assertEquals("午市套餐八折", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
        // The badge came from event 31 of venue 3, yet it is listed on venue 1's consume screen.
        waitUntil(() -> ((AdapterView<?>) list.findViewById(R.id.user_badge_list)).getCount() == 1);

        list.findViewById(R.id.user_badge_title_layout).performClick();
        Intent badges = next(list);
        assertEquals(UserExchangeBadgeActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals(user.getUid(), ((User) badges.getSerializableExtra("user")).getUid());

        events.performItemClick(row, 0, 0);
        Intent detail = next(list);
        assertEquals(ConsumeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent is opened as is, which checks that its extras are enough to show the
        // event title and venue name.
        ConsumeDetailActivity shown = open(ConsumeDetailActivity.class, detail);
        assertEquals("午市套餐八折", text(shown, R.id.event_title));
        assertEquals("趵突泉茶餐厅", text(shown, R.id.venue_name));
    }

    @Test
    public void venueExchangeBadgeOpensWithItsViews() throws Exception {
        loggedIn();
        VenueExchangeBadgeActivity shop = open(VenueExchangeBadgeActivity.class,
                new Intent().putExtra("venue", WSVenue.getVenueDetail(3)));
        for (int id : new int[] {R.id.text, R.id.layout_loading_small, R.id.shop_badge_list, R.id.exchange_button,
                R.id.view_loading}) {
            // Only checks that the layout holds these views; nothing is loaded or clicked.
            assertNotNull(shop.findViewById(id));
        }
    }
}
