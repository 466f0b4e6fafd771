package com.midelix.tutu.activity;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.newUser;
import static com.midelix.tutu.StandIns.next;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midelix.tutu.StandIns;
import com.midelix.tutu.activity.user.ForwardWeiboActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.user.WriteWeiboActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.DataUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    private Context app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static void checkIn(User user, int vid, String text, byte[] photo) throws Exception {
        // Posts a check-in straight through the client under the user's session, without going
        // through the UI.
        WSVenue.addSignIn(user.getSessionid(), user.getUid(), vid, text, photo, 0);
    }

    private static void post(User user, String text) throws Exception {
        // Creates a post with no photo, which is passed as null.
        WSUser.addMiniBlog(user.getSessionid(), user.getUid(), text, null, 0, 0);
    }

    private static byte[] photo() {
        // An 8x8 bitmap compressed to JPEG gives a small, valid photo upload.
        return DataUtil.BitmapToBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** A row of a list as the list's adapter makes it (positions count the header). */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, separate from the list's own child
        // views.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void toastShown(String text) {
        // Waits because the toast follows a background call. Only the latest toast is compared, so
        // a later toast with other text would hide this one.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pullDown(ListView list) {
        // One move from y 0 to 2000 gives the list a pull of 1000 pixels, far past the header. The
        // header reaches the release state, and the UP starts a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    @Test
    public void homeFeedShowsTheEmptyViewRefreshesAndLinksItsRows() throws Exception {
        User me = loggedIn();
        SignListActivity feed = open(SignListActivity.class, new Intent());
        ListView list = feed.getListView();
        View empty = feed.findViewById(R.id.layout_no_result);
        // A new user has no check-ins, so the first load shows the empty view.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // The check-in is added after the screen opened, so only the pull-down refresh can bring
        // it in.
        checkIn(me, 2, "hotpot", null);
        pullDown(list);
        // getListAdapter is the activity's own adapter, so its count excludes the header row.
        waitUntil(() -> feed.getListAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        // Position 1 is the first data row because the refresh header occupies position 0.
        View row = row(list, 1);
        assertEquals(me.getNickname(), text(row, R.id.text_user_name));
        assertEquals("大明湖火锅", text(row, R.id.text_location_name));
        assertEquals("hotpot", text(row, R.id.text_post_body));

        row.findViewById(R.id.text_user_name).performClick();
        Intent profile = next(feed);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me.getUid(), ((User) profile.getSerializableExtra("user")).getUid());
        row.findViewById(R.id.text_location_name).performClick();
        Intent venue = next(feed);
        assertEquals(VenueActivity.class.getName(), venue.getComponent().getClassName());
        assertEquals(2, ((Venue) venue.getSerializableExtra("venue")).getVid());

        // Long-pressing row 1 opens the options dialog, whose third item, at index 2, names the
        // user and opens the profile.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查看" + me.getNickname() + "的资料", shadowOf(options).getItems()[2].toString());
        shadowOf(options).clickOnItem(2);
        profile = next(feed);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me.getUid(), ((User) profile.getSerializableExtra("user")).getUid());
    }

    @Test
    public void homeFeedShowsMoreAfterAFullPageAndLoadsTheNextPage() throws Exception {
        User me = loggedIn();
        // Twelve check-ins are two more than a page of ten, so the first load is full and the next
        // returns two.
        for (int i = 1; i <= 12; i++) {
            checkIn(me, 1, "visit " + i, null);
        }
        SignListActivity feed = open(SignListActivity.class, new Intent());
        ListView list = feed.getListView();
        waitUntil(() -> feed.getListAdapter().getCount() == 10);
        // A full page of ten adds the more footer.
        assertEquals(1, list.getFooterViewsCount());
        // Item 0 is the newest check-in, so the feed is ordered newest first.
        assertEquals("visit 12", ((Sign) feed.getListAdapter().getItem(0)).getText());

        // Positions run header 0, rows 1 to 10, footer 11, so this click on the footer loads the
        // next page.
        list.performItemClick(row(list, 11), 11, 0);
        waitUntil(() -> feed.getListAdapter().getCount() == 12);
        assertEquals("visit 12", ((Sign) feed.getListAdapter().getItem(0)).getText());
        assertEquals("visit 1", ((Sign) feed.getListAdapter().getItem(11)).getText());
        // The second page holds fewer than ten items, so the footer is removed.
        assertEquals(0, list.getFooterViewsCount());
        // Position 12 is the twelfth row, a second-page item, which checks that long presses work
        // there too.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 12), 12, 0);
        assertEquals("查看" + me.getNickname() + "的资料",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2].toString());

        // Pulling down reloads from the first page, dropping back to ten items.
        pullDown(list);
        waitUntil(() -> feed.getListAdapter().getCount() == 10);
        assertEquals("visit 12", ((Sign) feed.getListAdapter().getItem(0)).getText());
    }

    @Test
    public void checkInDetailShowsUserVenueTextAndPhotoAndOpensTheProfile() throws Exception {
        User me = loggedIn();
        checkIn(me, 3, "movie night", photo());
        // The Sign comes from page 0 of the user's check-ins, newest first, in the shape the feed
        // passes to the detail screen.
        Sign sign = WSVenue.getSignListByUid(me.getUid(), 0).get(0);
        SignDetailActivity detail = open(SignDetailActivity.class, new Intent().putExtra("sign", sign));
        View root = detail.getWindow().getDecorView();
        assertEquals(me.getNickname(), text(root, R.id.text_user_name));
        assertEquals("泉城影城", text(root, R.id.text_location_name));
        assertEquals("movie night", text(root, R.id.text_post_body));
        ImageView photo = detail.findViewById(R.id.image_checkin_view);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The photo loads in the background, so only its visibility is immediate and the drawable
        // must be waited for.
        waitUntil(() -> photo.getDrawable() != null);

        detail.findViewById(R.id.text_user_name).performClick();
        Intent profile = next(detail);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me.getUid(), ((User) profile.getSerializableExtra("user")).getUid());
    }

    @Test
    public void usersPostsPageAndRowsOpenTheProfileAndTheForwardScreen() throws Exception {
        // The logged-in user is not the author, so the rows show another user's posts.
        loggedIn();
        User author = newUser();
        // Eleven posts make one full page plus one left over.
        for (int i = 1; i <= 11; i++) {
            post(author, "post " + i);
        }
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("user", author));
        ListView list = home.getListView();
        waitUntil(() -> home.getListAdapter().getCount() == 10);
        // Row 1 shows the newest post.
        assertEquals("post 11", text(row(list, 1), R.id.text_post_body));

        // On this screen the footer's button_show_more loads the next page.
        home.findViewById(R.id.button_show_more).performClick();
        waitUntil(() -> home.getListAdapter().getCount() == 11);
        // Row 11 is the eleventh item, the oldest post, after which no footer remains.
        assertEquals("post 1", text(row(list, 11), R.id.text_post_body));
        assertEquals(0, list.getFooterViewsCount());

        View row = row(list, 1);
        row.findViewById(R.id.image_default_avatar).performClick();
        Intent profile = next(home);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author.getUid(), ((User) profile.getSerializableExtra("user")).getUid());
        // In these rows like_button opens the forward screen with that row's post.
        row.findViewById(R.id.like_button).performClick();
        Intent forward = next(home);
        assertEquals(ForwardWeiboActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("post 11", ((Weibo) forward.getSerializableExtra("weibo")).getText());
    }

    @Test
    public void postDetailShowsItsCommentsAndAddsAReply() throws Exception {
        User me = loggedIn();
        User author = newUser();
        // The post is made with a photo, so the detail header shows the image view.
        WSUser.addMiniBlog(author.getSessionid(), author.getUid(), "spring rain", photo(), 0, 0);
        Weibo weibo = WSUser.getHome(author, "0", 0).get(0);
        WSUser.addWeiBoComment(author, weibo.getWid(), "first!");
        weibo.setUser(author);
        DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("weibo", weibo));
        ListView list = detail.getListView();
        // The single comment loads in the background; the count excludes the header that shows the
        // post.
        waitUntil(() -> detail.getListAdapter().getCount() == 1);
        // Here position 0 is DetailActivity's header, which shows the post itself.
        View header = row(list, 0);
        assertEquals("spring rain", text(header, R.id.text_post_body));
        assertEquals(View.VISIBLE, header.findViewById(R.id.image_checkin_view).getVisibility());
        assertEquals("first!", text(row(list, 1), R.id.text_post_body));

        ((EditText) detail.findViewById(R.id.edit_reply)).setText("agreed");
        detail.findViewById(R.id.button_send).performClick();
        // The success toast comes first. The list then reloads with the reply as a second row at
        // position 2, under the logged-in user's name.
        toastShown(app.getString(R.string.text_reply_success));
        waitUntil(() -> detail.getListAdapter().getCount() == 2);
        View reply = row(list, 2);
        assertEquals(me.getNickname(), text(reply, R.id.text_user_name));
        assertEquals("agreed", text(reply, R.id.text_post_body));
    }

    @Test
    public void writePostWithAFaceAndACroppedAlbumPhoto() throws Exception {
        User me = loggedIn();
        WriteWeiboActivity write = open(WriteWeiboActivity.class, new Intent());
        EditText edit = write.findViewById(R.id.weibo_edit);
        edit.setText("hello");
        // A tap on the field, sent as ACTION_UP, must leave the faces panel closed.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, write.findViewById(R.id.face_layout).getVisibility());
        write.findViewById(R.id.face_btn).performClick();
        assertEquals(View.VISIBLE, write.findViewById(R.id.face_layout).getVisibility());
        GridView faces = write.findViewById(R.id.face_grid);
        // Picking face 0 appends its code straight after the typed text, with no separator.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        assertEquals("hello/爱", edit.getText().toString());

        write.findViewById(R.id.image_weibo).performClick();
        // Item 0 of the photo dialog starts an album pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(write).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // -1 is Activity.RESULT_OK. Returning a content Uri from the pick makes the screen start
        // the crop action.
        shadowOf(write).receiveResult(pick, -1, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(write).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries the cropped bitmap in the data extra, which becomes the post's
        // photo.
        shadowOf(write).receiveResult(crop, -1,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        write.findViewById(R.id.weibo_post_button).performClick();
        // The toast and the finishing screen show the send completed. The server then holds the
        // text with the face code and a non-empty image.
        toastShown(app.getString(R.string.text_send_ok));
        assertTrue(write.isFinishing());
        List<Weibo> mine = WSUser.getHome(me, "0", 0);
        assertEquals("hello/爱", mine.get(0).getText());
        assertNotEquals("", mine.get(0).getImg());
    }

    @Test
    public void writePostWithEmptyTextIsRefusedWithoutSending() throws Exception {
        User me = loggedIn();
        WriteWeiboActivity write = open(WriteWeiboActivity.class, new Intent());
        write.findViewById(R.id.weibo_post_button).performClick();
        // Empty text gives the no-info toast and nothing is stored, so the user's home list stays
        // empty.
        toastShown(app.getString(R.string.text_send_noinfo));
        assertEquals(0, WSUser.getHome(me, "0", 0).size());
    }

    @Test
    public void forwardPostTypesOnATapSendsTheCommentAndCountsTheForward() throws Exception {
        User me = loggedIn();
        User author = newUser();
        post(author, "original");
        Weibo weibo = WSUser.getHome(author, "0", 0).get(0);
        ForwardWeiboActivity forward = open(ForwardWeiboActivity.class, new Intent().putExtra("weibo", weibo));
        assertEquals("转发微博", text(forward.getWindow().getDecorView(), R.id.title));
        EditText edit = forward.findViewById(R.id.weibo_edit);
        View panel = forward.findViewById(R.id.face_layout);
        // The same ACTION_UP event is reused for both taps on the field.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        edit.dispatchTouchEvent(tap);
        assertEquals(View.GONE, panel.getVisibility()); // the field takes the tap for typing
        forward.findViewById(R.id.face_btn).performClick();
        edit.dispatchTouchEvent(tap);
        assertEquals(View.GONE, panel.getVisibility()); // and closes the open faces
        edit.setText("look");
        GridView faces = forward.findViewById(R.id.face_grid);
        // Face 1 is appended after the typed text, matching the expected post text below.
        faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 0);
        forward.findViewById(R.id.weibo_post_button).performClick();
        toastShown("转发成功！");
        assertTrue(forward.isFinishing());

        // The forward is stored as the logged-in user's own post. It points at the original
        // through twid and carries the original's text in ttext.
        Weibo mine = WSUser.getHome(me, "0", 0).get(0);
        assertEquals("look/闭嘴", mine.getText());
        assertEquals(weibo.getWid(), mine.getTwid());
        assertEquals("original", mine.getTtext());
        // The original's follownum rises to 1 for this single forward.
        assertEquals(1, WSUser.getHome(author, "0", 0).get(0).getFollownum());
    }
}
