/*
 * Exercises the profile screen and the user screens reached from it under Robolectric against
 * WSUser and WSVenue: editing details, friend lists and requests, point ranks, user search,
 * check-in history and tips. Each test seeds data through the service as one or more users, opens
 * a screen with an intent, usually carrying a "user" extra, and waits for a visible sign that
 * asynchronous loading ended. It then checks texts, counts and the class and extras of the next
 * started activity. Dialog helpers act on the latest dialog ShadowDialog recorded, and saves
 * resets ShadowToast before acting so that its wait cannot match an older toast. openSearch sets
 * the static Tutu.curLocation and Tutu.config, and tearDown clears only the location.
 */
package com.midelix.tutu.activity.user;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.newUser;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.midelix.tutu.StandIns;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.DetailActivity;
import com.midelix.tutu.activity.HomeActivity;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.SignDetailActivity;
import com.midelix.tutu.activity.TipDetailActivity;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.map.MapMainActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.adapter.UserListAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.ExtUser;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.Tip;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.DataUtil;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    private Context app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only the location is reset; Tutu.config set by openSearch stays for later tests in the
        // same run.
        Tutu.curLocation = null;
    }

    /**
     * Friendship takes both steps: a sends the request and b accepts it. After the first step
     * alone, b only has a pending request, as asker has in the tests below.
     */
    private static void befriend(User a, User b) throws Exception {
        WSUser.addFriend(a, b.getUid());
        WSUser.friendAccept(b, a.getUid());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view and gives the screen it opened, checked by class. */
    private static Intent opens(Activity a, View v, Class<?> screen) {
        v.performClick();
        Intent next = StandIns.next(a);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent opens(Activity a, int id, Class<?> screen) {
        return opens(a, a.findViewById(id), screen);
    }

    private ProfileActivity profile(User user) {
        ProfileActivity p = open(ProfileActivity.class, new Intent().putExtra("user", user));
        // The scroll view turns VISIBLE only when a profile was loaded; with nobody to show it
        // stays GONE, as the no-login test checks, so this helper would time out there.
        waitUntil(() -> p.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);
        return p;
    }

    @Test
    public void ownProfileShowsHeaderBlocksNoticesAndOpensEachBlock() throws Exception {
        // Seeding: me gets two check-ins, only the second with photo bytes, plus a post, a tip and
        // one friend. asker sends a request, a message and a chat and comments on the post, and
        // friend comments on the tip.
        User me = loggedIn(), friend = newUser(), asker = newUser();
        WSUser.setExtUser(me.getSessionid(), me.getUid(), "MyIntroduce", "tea lover");
        WSVenue.addSignIn(me.getSessionid(), me.getUid(), 1, "first", null, 0);
        WSVenue.addSignIn(me.getSessionid(), me.getUid(), 2, "second", new byte[] {1, 2, 3}, 0);
        WSUser.addMiniBlog(me.getSessionid(), me.getUid(), "my post", null, 0, 0);
        WSVenue.addTip(me.getSessionid(), me.getUid(), 1, "try the tea", null, 0);
        befriend(me, friend);
        WSUser.addFriend(asker, me.getUid());
        WSUser.addMessage(asker, me.getUid(), "letter");
        WSUser.addChat(asker, me.getUid(), "chat");
        // Page 0 of me's home holds the one post just added, so its wid is where the two comments
        // go.
        int wid = WSUser.getHome(me, "0", 0).get(0).getWid();
        WSUser.addWeiBoComment(asker, wid, "nice");
        WSUser.addWeiBoComment(me, wid, "thanks");
        WSVenue.addTipComment(friend, WSVenue.getTipsByUid(me.getUid(), 0).get(0).getSid(), "agreed");

        ProfileActivity p = profile(me);
        assertEquals(me.getNickname(), text(p, R.id.text_screeen_name));
        // Two check-ins show as 20 points, the same a user with only two check-ins gets in the
        // rank test, so the post and tip add nothing here.
        assertEquals("20", text(p, R.id.text_points));
        assertEquals("tea lover", text(p, R.id.text_bio));
        // The message and chat bar is hidden on one's own profile.
        assertEquals(View.GONE, p.findViewById(R.id.communication_bar).getVisibility());
        // The counts come from format strings: 2 check-ins, 1 post, 1 album photo (only the
        // check-in with bytes), 1 tip and 1 accepted friend.
        assertEquals(app.getString(R.string.text_user_history_num, 2), text(p, R.id.text_user_history_piecenum));
        assertEquals(app.getString(R.string.text_user_weibo_num, 1), text(p, R.id.text_user_weibo_piecenum));
        assertEquals(app.getString(R.string.text_album_num, 1), text(p, R.id.text_user_album_piecenum));
        assertEquals(app.getString(R.string.text_user_tip_num, 1), text(p, R.id.text_user_tip_piecenum));
        assertEquals(app.getString(R.string.text_user_friend_num, 1), text(p, R.id.text_user_friends_title));
        // The pending-request count arrives through a later load, so it is waited for while the
        // other texts are asserted at once; 1 is asker's request.
        waitUntil(() -> app.getString(R.string.text_friend_num, 1).equals(text(p, R.id.text_friend_piecenum)));
        assertEquals(app.getString(R.string.text_message_num, 1), text(p, R.id.text_message_piecenum));
        assertEquals(app.getString(R.string.text_talk_num, 1), text(p, R.id.text_talk_piecenum));
        assertEquals(app.getString(R.string.text_reply_num, 2), text(p, R.id.text_reply_piecenum));
        // The friend grid holds one child, the one accepted friend.
        assertEquals(1, ((ViewGroup) p.findViewById(R.id.image_gridview)).getChildCount());

        ViewGroup checkins = p.findViewById(R.id.last_checkin_layout);
        assertEquals(3, checkins.getChildCount()); // row, divider, row
        // The first row is the newest check-in, "second", passed on as the "sign" extra.
        Sign sign = (Sign) opens(p, checkins.getChildAt(0), SignDetailActivity.class).getSerializableExtra("sign");
        assertEquals("second", sign.getText());
        Weibo post = (Weibo) opens(p, ((ViewGroup) p.findViewById(R.id.last_weibo_layout)).getChildAt(0),
                DetailActivity.class).getSerializableExtra("weibo");
        assertEquals("my post", post.getText());
        assertEquals(me.getUid(), ((User) opens(p, R.id.user_history_layout, UserSignHistoryActivity.class)
                .getSerializableExtra("user")).getUid());
        opens(p, R.id.user_weibo_layout, HomeActivity.class);
        opens(p, R.id.user_tip_layout, UserTipsActivity.class);
        opens(p, R.id.user_friend_layout, FriendRequestActivity.class);
        opens(p, R.id.user_message_layout, MyMessageActivity.class);
        opens(p, R.id.user_talk_layout, MyChatActivity.class);
        opens(p, R.id.relative_profile_badges, UserExchangeBadgeActivity.class);
        opens(p, R.id.relative_profile_score, PointRankActivity.class);
        // The grid opens the friends list on a lifted touch rather than a click, so an ACTION_UP
        // event is dispatched to it directly.
        MotionEvent lift = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        p.findViewById(R.id.image_gridview).dispatchTouchEvent(lift);
        assertEquals(UserFriendsActivity.class.getName(), StandIns.next(p).getComponent().getClassName());

        // Each menu item is paired by index with the screen it must start.
        int[] items = {R.id.item_menu_exchange, R.id.item_menu_ranking, R.id.item_menu_edit};
        Class<?>[] screens = {UserExchangeBadgeActivity.class, AllPointRankActivity.class, EditUserInfoActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(p).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), StandIns.next(p).getComponent().getClassName());
        }
    }

    @Test
    public void anotherUsersProfileAddsAndRemovesTheFriendAndOpensMessageAndChat() throws Exception {
        User me = loggedIn(), other = newUser();
        // other has one check-in, but while not friends the history row shows the hidden-history
        // text instead of its count.
        WSVenue.addSignIn(other.getSessionid(), other.getUid(), 1, "hidden", null, 0);
        ProfileActivity p = profile(other);
        assertEquals(View.GONE, p.findViewById(R.id.layout_user_message_block).getVisibility());
        String hidden = app.getString(R.string.content_not_friend_history_checkin);
        assertEquals(hidden, text(p, R.id.text_user_history_piecenum));
        String invite = app.getString(R.string.text_friends_invite);
        assertEquals(invite, text(p, R.id.button_friend));
        // The invite background resource is recorded so the test can check that removing the
        // friend restores it.
        int inviteBackground = shadowOf(p.findViewById(R.id.button_friend).getBackground()).getCreatedFromResId();
        p.findViewById(R.id.button_friend).performClick();
        // Clicking invite sends the request, and the label turns to the sent text once the reply
        // arrives.
        waitUntil(() -> app.getString(R.string.text_friends_send).equals(text(p, R.id.button_friend)));

        WSUser.friendAccept(other, me.getUid());
        // A second profile is opened after the acceptance; it shows the already-friends label and
        // the check-in count of 1.
        ProfileActivity q = profile(other);
        assertEquals(app.getString(R.string.text_friends_already), text(q, R.id.button_friend));
        assertEquals(app.getString(R.string.text_user_history_num, 1), text(q, R.id.text_user_history_piecenum));
        assertEquals(other.getUid(), ((User) opens(q, R.id.button_msg, MessagesViewActivity.class)
                .getSerializableExtra("user")).getUid());
        opens(q, R.id.button_chart, TalkActivity.class);
        // On a friend the button asks for confirmation, and the dialog's positive button removes
        // the friend; then the toast shows, history is hidden again and the invite label and
        // background return.
        q.findViewById(R.id.button_friend).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.getString(R.string.text_remove_success).equals(ShadowToast.getTextOfLatestToast())
                && hidden.equals(text(q, R.id.text_user_history_piecenum)));
        assertEquals(invite, text(q, R.id.button_friend));
        assertEquals(inviteBackground, shadowOf(q.findViewById(R.id.button_friend).getBackground()).getCreatedFromResId());
    }

    @Test
    public void profileWithoutAPassedUserIsTheOwnOneAndWithNobodyLoggedInStillOpens() throws Exception {
        User me = loggedIn(), other = newUser();
        // With no "user" extra the profile shows the logged-in user and, as its own, hides the
        // communication bar.
        ProfileActivity own = open(ProfileActivity.class, new Intent());
        waitUntil(() -> own.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);
        assertEquals(me.getNickname(), text(own, R.id.text_screeen_name));
        assertEquals(View.GONE, own.findViewById(R.id.communication_bar).getVisibility());

        ((TutuApplication) app).setUser(null); // and no saved login to fall back on
        assertEquals(other.getNickname(), text(profile(other), R.id.text_screeen_name));
        // With nobody logged in and no extra, loading ends but the scroll view stays GONE.
        ProfileActivity nobody = open(ProfileActivity.class, new Intent());
        waitUntil(() -> nobody.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, nobody.findViewById(R.id.view_scroll).getVisibility());
    }

    private static EditUserInfoActivity edit() {
        EditUserInfoActivity e = open(EditUserInfoActivity.class, new Intent());
        // The two rows receive click listeners only after the screen's loads finish; a click
        // before that would do nothing.
        waitUntil(() -> e.findViewById(R.id.stayingcity_tablerow).hasOnClickListeners()
                && e.findViewById(R.id.sex_tablerow).hasOnClickListeners());
        return e;
    }

    private static AlertDialog dialog() {
        // ShadowDialog keeps the most recent dialog shown, so right after a click this is the
        // dialog that click opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the list dialog the activity shows and picks an item. */
    private static void choose(int item) {
        // The list dialog may appear after a load, so the wait covers both that it shows and that
        // its list exists.
        waitUntil(() -> dialog().isShowing() && dialog().getListView() != null);
        shadowOf(dialog()).clickOnItem(item);
    }

    /** Runs the action that saves and waits for the reply's toast. */
    private void saves(int toast, Runnable action) {
        // Clearing the toast first means the wait below can only match a toast caused by this
        // action.
        ShadowToast.reset();
        action.run();
        waitUntil(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the open text dialog and confirms it. */
    private void save(String value, int toast) {
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        saves(toast, () -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void editDetailsFillsTheRowsAndSavesEachDialogsField() throws Exception {
        User me = loggedIn();
        // Worked example: the stored month 1 becomes DatePicker month 0, since DatePicker counts
        // months from zero; confirming unchanged saves "1990-1-15" again.
        WSUser.setExtUser(me.getSessionid(), me.getUid(), "Birthday", "1990-1-15");
        WSUser.setExtUser(me.getSessionid(), me.getUid(), "JobName", "cook");
        EditUserInfoActivity e = edit();
        // The staying-city and sex texts come from the account's existing details, not from the
        // two fields set above.
        assertEquals("山东-济南", text(e, R.id.stayingcity_text));
        assertEquals("cook", text(e, R.id.vocation_text));
        assertEquals("保密", text(e, R.id.sex_text));

        e.findViewById(R.id.text_screeen_name).performClick();
        // The name dialog's view is the EditText itself, prefilled with the current nickname.
        assertEquals(me.getNickname(), ((EditText) shadowOf(dialog()).getView()).getText().toString());
        save(me.getNickname() + "x", R.string.refresh_ok);
        assertEquals(me.getNickname() + "x", text(e, R.id.text_screeen_name));
        e.findViewById(R.id.text_bio_layout).performClick();
        save("baking bread", R.string.refresh_ok);
        assertEquals("baking bread", text(e, R.id.text_bio));
        e.findViewById(R.id.vocation_tablerow).performClick();
        save("baker", R.string.refresh_ok);
        assertEquals("baker", text(e, R.id.vocation_text));

        e.findViewById(R.id.birthday_tablerow).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, date.getDatePicker().getMonth());
        saves(R.string.refresh_ok, () -> date.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        e.findViewById(R.id.sex_tablerow).performClick();
        // Item 2 shows as the third sex label, and the service stores "2", the chosen index.
        saves(R.string.refresh_ok, () -> choose(2));
        assertEquals("女", text(e, R.id.sex_text));

        ExtUser saved = WSUser.getExtUser(me);
        assertEquals(me.getNickname() + "x", saved.getUser().getNickname());
        assertEquals("baker", saved.getUser_vocation());
        assertEquals("1990-1-15", saved.getUser_birthday());
        assertEquals("2", saved.getUser_sex());

        // A new screen shows the saved name and bio, and the bio dialog opens prefilled with the
        // saved text.
        EditUserInfoActivity again = edit();
        assertEquals(me.getNickname() + "x", text(again, R.id.text_screeen_name));
        assertEquals("baking bread", text(again, R.id.text_bio));
        again.findViewById(R.id.text_bio_layout).performClick();
        assertEquals("baking bread", ((EditText) shadowOf(dialog()).getView()).getText().toString());
    }

    @Test
    public void editDetailsChoosesHomeAndStayingCityThroughTheAreaSpinners() throws Exception {
        User me = loggedIn();
        // Both fields hold the same stored pair. The dialog opens its spinners on that province
        // and city, and choosing province index 2 reloads the city list with its first city
        // selected.
        WSUser.setExtUser(me.getSessionid(), me.getUid(), "Place", "274,276");
        WSUser.setExtUser(me.getSessionid(), me.getUid(), "Homecity", "274,276");
        EditUserInfoActivity e = edit();
        int[][] rows = {
                {R.id.stayingcity_tablerow, R.id.spinner_province, R.id.spinner_city, R.id.stayingcity_text},
                {R.id.hometowncity_tablerow, R.id.spinner_home_province, R.id.spinner_home_city, R.id.hometowncity_text}};
        for (int[] row : rows) {
            e.findViewById(row[0]).performClick();
            AlertDialog d = dialog();
            Spinner province = d.findViewById(row[1]), city = d.findViewById(row[2]);
            // The spinners fill asynchronously, so the stored city is waited for before the
            // province is read.
            waitUntil(() -> "青岛".equals(city.getSelectedItem()));
            assertEquals("山东", province.getSelectedItem());
            province.setSelection(2);
            // The new province's city list has two entries, and its first is selected before the
            // dialog is confirmed.
            waitUntil(() -> "南京".equals(city.getSelectedItem()) && city.getCount() == 2);
            saves(R.string.refresh_ok, () -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            assertEquals("江苏-南京", text(e, row[3]));
        }
        ExtUser saved = WSUser.getExtUser(me);
        assertEquals("江苏-南京", saved.getUser_stayingcity());
        assertEquals("江苏-南京", saved.getUser_hometowncity());
    }

    /** Hands a result to the activity's last request, as the host's camera, gallery or crop does. */
    private static Intent answer(Activity a, Intent data) {
        // Takes the request the activity last started for a result and delivers RESULT_OK with
        // data to it, returning the request so that callers can check its action.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    @Test
    public void editDetailsTakesTheAvatarFromCameraOrGalleryThroughTheCropAndUploadsIt() throws Exception {
        User me = loggedIn();
        EditUserInfoActivity e = edit();
        e.findViewById(R.id.image_avatar).performClick();
        // Item 1 is the camera: the request is IMAGE_CAPTURE, and after its empty result the next
        // started intent points at the avatar file on external storage.
        choose(1);
        assertEquals("android.media.action.IMAGE_CAPTURE", answer(e, null).getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/tutu/avatar.jpg")), StandIns.next(e).getData());

        e.findViewById(R.id.image_avatar).performClick();
        // Item 0 is the gallery: the picked content Uri is handed back, and the activity requests
        // a crop of that same Uri.
        choose(0);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertEquals(Intent.ACTION_PICK, answer(e, new Intent().setData(picked)).getAction());
        Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A one-slot array lets the lambda record the crop request for the checks after it.
        Intent[] crop = new Intent[1];
        // Answering the crop with a 40x40 bitmap in the "data" extra uploads it, and the saved
        // avatar path then contains "/img/".
        saves(R.string.refresh_ok, () -> crop[0] = answer(e, new Intent().putExtra("data", cropped)));
        assertEquals("com.android.camera.action.CROP", crop[0].getAction());
        assertEquals(picked, crop[0].getData());
        assertTrue(WSUser.getExtUser(me).getUser().getBavatar().contains("/img/"));
    }

    @Test
    public void editDetailsSaveErrorKeepsTheOldValue() throws Exception {
        User me = loggedIn(), other = newUser();
        EditUserInfoActivity e = edit();
        e.findViewById(R.id.text_screeen_name).performClick();
        // Taking another user's nickname is refused: the error toast shows, and both the screen
        // and the service keep the old name.
        save(other.getNickname(), R.string.refresh_error);
        assertEquals(me.getNickname(), text(e, R.id.text_screeen_name));
        assertEquals(me.getNickname(), WSUser.getExtUser(me).getUser().getNickname());
    }

    @Test
    public void editDetailsWhoseProfileFailsToLoadSaysSoAndItsCityRowsDoNothing() throws Exception {
        ((TutuApplication) app).setUser(new User(new JSONObject().put("uid", "none")));
        EditUserInfoActivity e = open(EditUserInfoActivity.class, new Intent());
        waitUntil(() -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
        long areasIn = System.currentTimeMillis() + 300; // the area list arrives meanwhile
        waitUntil(() -> System.currentTimeMillis() > areasIn);
        // These clicks assert nothing; the test passes as long as clicking the rows of a screen
        // that failed to load does not throw.
        e.findViewById(R.id.stayingcity_tablerow).performClick();
        e.findViewById(R.id.hometowncity_tablerow).performClick();
    }

    private static <T extends ListActivity> T list(Class<T> type, Intent intent, int rows) {
        T a = open(type, intent);
        // The exact row count and the hidden loading view together mean the first page is shown.
        waitUntil(() -> a.getListAdapter().getCount() == rows && !a.findViewById(R.id.view_loading).isShown());
        return a;
    }

    /** The shown row of a list item (after its header rows). */
    private static View row(ListActivity a, int i) {
        ListView l = a.getListView();
        // populateItems lays out the ListView's children, and getChildAt counts header rows, so
        // the header count is added to the item index.
        shadowOf(l).populateItems();
        return l.getChildAt(l.getHeaderViewsCount() + i);
    }

    /** Taps a list row and gives the user the profile it opened shows. */
    private static User tapProfile(ListActivity a, int position) {
        // The position given here is a ListView position, so it counts header rows.
        shadowOf(a.getListView()).performItemClick(position);
        Intent next = StandIns.next(a);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return (User) next.getSerializableExtra("user");
    }

    @Test
    public void friendsAndFriendRequestsListUsersAndAcceptingMakesFriends() throws Exception {
        User me = loggedIn(), friend = newUser(), asker = newUser();
        befriend(me, friend);
        WSUser.addFriend(asker, me.getUid());
        // a friend without a position still lists
        WSUser.setExtUser(friend.getSessionid(), friend.getUid(), "AreasCoord", "");
        Intent mine = new Intent().putExtra("user", me);
        // The friends list shows the nickname of the user passed in as its title; its one row is
        // friend.
        UserFriendsActivity friends = list(UserFriendsActivity.class, mine, 1);
        assertEquals(me.getNickname(), text(friends, R.id.title));
        assertEquals(friend.getUid(), tapProfile(friends, 0).getUid());

        FriendRequestActivity requests = list(FriendRequestActivity.class, mine, 1);
        assertEquals(asker.getNickname(), ((TextView) row(requests, 0).findViewById(R.id.text_user_name)).getText());
        assertEquals(asker.getUid(), tapProfile(requests, 0).getUid());
        // Accepting empties the request list and shows its no-result layout, and the friends list
        // then holds 2 rows.
        row(requests, 0).findViewById(R.id.button_accept).performClick();
        waitUntil(() -> requests.getListAdapter().isEmpty() && requests.findViewById(R.id.layout_no_result).isShown());
        assertEquals(2, list(UserFriendsActivity.class, mine, 2).getListAdapter().getCount());

        User later = newUser();
        WSUser.addFriend(later, me.getUid());
        // A request sent after the list emptied appears when the list is reopened.
        assertEquals(later.getUid(), tapProfile(list(FriendRequestActivity.class, mine, 1), 0).getUid());
    }

    @Test
    public void aUserRowScrolledToAnotherUserKeepsItsAvatarWhenTheEarlierDownloadEnds() throws Exception {
        User pictured = newUser(), plain = newUser();
        // Only pictured has an uploaded avatar; plain keeps the default one.
        WSUser.uploadAvater(pictured, DataUtil.BitmapToBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        UserListAdapter users = new UserListAdapter(app);
        users.addAll(List.of(WSUser.getExtUser(pictured).getUser(), plain));
        View row = users.getView(0, null, null);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10); // until the avatar's download hands its image to the main thread
        }
        // The row is rebound to plain before the pending image is delivered; after idle it must
        // still show the default small avatar, not pictured's image.
        users.getView(1, row, null);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView avatar = row.findViewById(R.id.image_default_avatar);
        assertEquals(R.drawable.img_default_avatar_small, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void acceptingAStaleRequestSaysAlreadyFriendsOrFails() throws Exception {
        User me = loggedIn(), asker = newUser();
        WSUser.addFriend(asker, me.getUid());
        Intent mine = new Intent().putExtra("user", me);
        FriendRequestActivity first = list(FriendRequestActivity.class, mine, 1);
        FriendRequestActivity second = list(FriendRequestActivity.class, mine, 1);
        row(first, 0).findViewById(R.id.button_accept).performClick();
        waitUntil(() -> first.getListAdapter().isEmpty());

        View accept = row(second, 0).findViewById(R.id.button_accept);
        accept.performClick();
        waitUntil(() -> app.getString(R.string.text_friends_already).equals(ShadowToast.getTextOfLatestToast()));
        WSUser.removeFriend(me, asker.getUid());
        accept.performClick();
        waitUntil(() -> app.getString(R.string.text_friends_confirm_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int position(ListActivity a, User user) {
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            if (((User) a.getListAdapter().getItem(i)).getUid().equals(user.getUid())) return i;
        }
        // -1 means the user is not listed yet, which the wait on stranger relies on.
        return -1;
    }

    @Test
    public void pointRanksListFriendsAndEveryoneByPointsWithTheOwnRowMarked() throws Exception {
        // me has 1 check-in and friend 2, so friend ranks first with "20", me is second in red,
        // and others are black; stranger has none and ranks after me among everyone.
        User me = loggedIn(), friend = newUser(), stranger = newUser();
        befriend(me, friend);
        WSVenue.addSignIn(me.getSessionid(), me.getUid(), 1, "one", null, 0);
        for (int vid = 1; vid <= 2; vid++) {
            WSVenue.addSignIn(friend.getSessionid(), friend.getUid(), vid, "two", null, 0);
        }
        PointRankActivity ranks = open(PointRankActivity.class, new Intent());
        TabHost tabs = ranks.getTabHost();
        // The tab host's specs are found by the tags "first tab" and "second tab", and each tab's
        // content is an intent to a rank screen.
        assertEquals(FriendPointRankActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("first tab"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals(AllPointRankActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("second tab"))
                .getContentAsIntent().getComponent().getClassName());

        FriendPointRankActivity friends = list(FriendPointRankActivity.class, new Intent(), 2);
        View top = row(friends, 0), mine = row(friends, 1);
        assertEquals(friend.getNickname(), ((TextView) top.findViewById(R.id.rank_item_name)).getText());
        assertEquals("20", ((TextView) top.findViewById(R.id.rank_item_score)).getText());
        assertEquals("2", ((TextView) mine.findViewById(R.id.rank_item_sort)).getText());
        assertEquals(Color.RED, ((TextView) mine.findViewById(R.id.rank_item_name)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) top.findViewById(R.id.rank_item_name)).getCurrentTextColor());
        assertEquals(friend.getUid(), tapProfile(friends, 0).getUid());

        AllPointRankActivity all = open(AllPointRankActivity.class, new Intent());
        // The overall ranking loads asynchronously, so the test waits until stranger is listed
        // before comparing positions.
        waitUntil(() -> position(all, stranger) >= 0);
        assertTrue(position(all, friend) < position(all, me) && position(all, me) < position(all, stranger));
        assertEquals(stranger.getUid(), tapProfile(all, position(all, stranger)).getUid());
    }

    /** Opens the user search at a position in Jinan, as the map and check-in screens leave it. */
    private static UserSearchActivity openSearch() {
        Location here = new Location("gps");
        here.setLatitude(36.68);
        here.setLongitude(117.02);
        // The position is static state that the search reads; tearDown clears it after each test.
        Tutu.curLocation = here;
        Tutu.config = new Config();
        // The search's current city id is the same 275 that the paging test registers its users
        // under.
        Tutu.config.setCity_id(275);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // for the search history
        UserSearchActivity s = open(UserSearchActivity.class, new Intent());
        // The search head shows once the screen has loaded its results.
        waitUntil(() -> s.findViewById(R.id.edit_search_head).isShown());
        return s;
    }

    /** Searches for the keyword and gives the nicknames found. */
    private static List<String> search(UserSearchActivity s, String keyword) {
        ((EditText) s.findViewById(R.id.edit_search)).setText(keyword);
        s.findViewById(R.id.search_btn).performClick();
        waitUntil(() -> s.findViewById(R.id.edit_search_head).isShown());
        return names(s);
    }

    private static List<String> names(ListActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getListAdapter().getCount(); i++) {
            names.add(((ExtUser) a.getListAdapter().getItem(i)).getUser().getNickname());
        }
        return names;
    }

    @Test
    public void userSearchFindsUsersAroundThePositionByKeywordAndTypeWithHistoryAndMap() throws Exception {
        loggedIn();
        User near = newUser(), far = newUser();
        // AreasCoord holds longitude first: "117.0210,36.6810" lies beside the search position,
        // 36.68 latitude and 117.02 longitude, while far's pair does not.
        WSUser.setExtUser(near.getSessionid(), near.getUid(), "AreasCoord", "117.0210,36.6810");
        WSUser.setExtUser(near.getSessionid(), near.getUid(), "Realname", "Near" + near.getUid());
        WSUser.setExtUser(far.getSessionid(), far.getUid(), "AreasCoord", "120.3820,36.0670");
        File log = new File(Environment.getExternalStorageDirectory(), "tutu/user_search_log.txt");
        log.getParentFile().mkdirs();
        log.createNewFile(); // an empty history, as a failed write leaves it
        UserSearchActivity s = openSearch();
        // The distance button starts on its default, nearest range, which takes in near and leaves
        // out far.
        assertEquals("3公里以内", text(s, R.id.button_distances));
        assertTrue(names(s).contains(near.getNickname()));
        assertFalse(names(s).contains(far.getNickname()));

        assertEquals(List.of(near.getNickname()), search(s, near.getNickname()));
        // The single result sits at ListView position 1 because one header row comes first.
        assertEquals(near.getUid(), tapProfile(s, 1).getUid());
        // Clicking the search head shows the history list, whose first entry is the keyword just
        // searched.
        s.findViewById(R.id.edit_search_head).performClick();
        ListView history = s.findViewById(R.id.search_log_list);
        assertEquals(near.getNickname(), history.getAdapter().getItem(0));

        ((Spinner) s.findViewById(R.id.search_type)).setSelection(1);
        // Idling the main looper lets the spinner's selection take effect before the search by
        // real name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(near.getNickname()), search(s, "Near" + near.getUid()));

        s.findViewById(R.id.button_map).performClick();
        Intent map = StandIns.next(s);
        assertEquals(MapMainActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is started with overlaytype 2.
        assertEquals(2, map.getIntExtra("overlaytype", 0));
    }

    @Test
    public void userSearchInTheCurrentCityPagesOnWithTheMoreFooter() throws Exception {
        loggedIn();
        // The token makes this run's nicknames unlikely to match users registered in earlier runs.
        String token = "pg" + System.nanoTime() % 100000 + "_";
        for (int i = 0; i < Tutu.avgpage + 1; i++) {
            WSUser.userRegister(token + i, "secret1", token + i + "@example.com", 274, 275);
        }
        WSUser.userRegister(token + "qd", "secret1", token + "qd@example.com", 274, 276);
        UserSearchActivity s = openSearch();
        // None of these users has a stored position, so the default distance search finds none of
        // them.
        assertEquals(List.of(), search(s, token));

        s.findViewById(R.id.button_distances).performClick();
        // Item 3 is the whole-city range. Its first page holds avgpage rows, and the user
        // registered under city 276 is left out.
        choose(3);
        waitUntil(() -> s.getListAdapter().getCount() == Tutu.avgpage);
        assertEquals("全城", text(s, R.id.button_distances));
        // Worked position: 1 header + avgpage rows puts the more footer at avgpage + 1. Tapping it
        // loads the last user, after which the footer is removed.
        shadowOf(s.getListView()).performItemClick(Tutu.avgpage + 1);
        waitUntil(() -> s.getListAdapter().getCount() == Tutu.avgpage + 1);
        assertEquals(0, s.getListView().getFooterViewsCount());
    }

    @Test
    public void checkInHistoryLoadsTheNextPageFromTheMoreFooter() throws Exception {
        User me = loggedIn();
        // The loop adds avgpage + 1 check-ins spread over five venues; the list is newest first,
        // so "visit avgpage" is item 0 on the first page.
        for (int i = 0; i <= Tutu.avgpage; i++) {
            WSVenue.addSignIn(me.getSessionid(), me.getUid(), 1 + i % 5, "visit " + i, null, 0);
        }
        Intent mine = new Intent().putExtra("user", me);
        UserSignHistoryActivity history = list(UserSignHistoryActivity.class, mine, Tutu.avgpage);
        assertEquals(me.getNickname(), text(history, R.id.title_text));
        assertEquals("visit " + Tutu.avgpage, ((Sign) history.getListAdapter().getItem(0)).getText());
        // This list has no header, so the more footer sits at position avgpage; tapping it appends
        // "visit 0" and removes the footer.
        shadowOf(history.getListView()).performItemClick(Tutu.avgpage);
        waitUntil(() -> history.getListAdapter().getCount() == Tutu.avgpage + 1);
        assertEquals("visit 0", ((Sign) history.getListAdapter().getItem(Tutu.avgpage)).getText());
        assertEquals(0, history.getListView().getFooterViewsCount());
    }

    @Test
    public void aUsersTipsOpenTheTipAndItsVenue() throws Exception {
        User me = loggedIn();
        WSVenue.addTip(me.getSessionid(), me.getUid(), 2, "spicy broth", null, 0);
        UserTipsActivity tips = list(UserTipsActivity.class, new Intent().putExtra("user", me), 1);
        View row = row(tips, 0);
        assertEquals("spicy broth", ((TextView) row.findViewById(R.id.text_post_body)).getText());
        // Tapping the row opens the tip's detail with the tip as the "tip" extra.
        shadowOf(tips.getListView()).performItemClick(0);
        Intent detail = StandIns.next(tips);
        assertEquals(TipDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("spicy broth", ((Tip) detail.getSerializableExtra("tip")).getText());
        // The location name inside the row opens VenueActivity for the tip's venue, 2.
        Venue venue = (Venue) opens(tips, row.findViewById(R.id.text_location_name), VenueActivity.class)
                .getSerializableExtra("venue");
        assertEquals(2, venue.getVid());
    }
}
