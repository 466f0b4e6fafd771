/*
 * Drives the private-message and chat screens under Robolectric against the WSUser service. Each
 * test seeds messages or chats between the logged-in user from setUp and a second new user. It
 * then opens a screen with one of them as the "user" extra and waits for loading to end. Finally
 * it checks list rows, notices, toasts and the intent a tap starts. The helpers read rows straight
 * from the list adapter, tap ListView positions, type and send text, and wait for a toast, so
 * every check on asynchronous loading or sending follows a wait on its visible result.
 */
package com.midelix.tutu.activity.user;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.newUser;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midelix.tutu.StandIns;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    private User me;
    private User friend;

    @Before
    public void setUp() throws Exception {
        // loggedIn runs first, so me is the session owner whose own lines carry the own-line
        // prefix; friend is only the peer or sender.
        me = loggedIn();
        friend = newUser();
    }

    private static <T extends ListActivity> T openWith(Class<T> type, User user) {
        // The user goes in as a Serializable "user" extra, the same key the chat list's outgoing
        // intent carries in the chat test.
        T screen = open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user", user));
        // Loading has ended once the loading view is GONE; an assertion made before that would
        // read an empty adapter.
        waitUntil(() -> screen.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        return screen;
    }

    /** The text of a view in the row the list shows for the given adapter item. */
    private static String row(ListActivity screen, int item, int id) {
        // A fresh row is built with no recycled view, so it shows the adapter's current item even
        // when the ListView has not laid out; item counts adapter items and skips header rows.
        View v = screen.getListAdapter().getView(item, null, screen.getListView());
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the list at a position (the header row counts). */
    private static void tap(ListActivity screen, int position) {
        ListView list = screen.getListView();
        // list.getAdapter() includes header rows when there are any, so position 0 may be a
        // header; the position is also passed as the row id the click listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int count(ListActivity screen) {
        return screen.getListAdapter().getCount();
    }

    private static void send(ListActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_privatemessage)).setText(text);
        screen.findViewById(R.id.button_send).performClick();
    }

    /**
     * The resource is resolved once, and the wait compares it with the latest toast only, so an
     * earlier toast with the same text would already satisfy it.
     */
    private static void toastShown(int text) {
        String s = RuntimeEnvironment.getApplication().getString(text);
        waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreadMessagesOpenTheConversationWhichMarksThemRead() throws Exception {
        // Two messages from one sender make one unread row, count 1, which shows the latest text,
        // "second".
        WSUser.addMessage(friend, me.getUid(), "first");
        WSUser.addMessage(friend, me.getUid(), "second");
        MyMessageActivity unread = openWith(MyMessageActivity.class, me);
        assertEquals(me.getNickname(), ((TextView) unread.findViewById(R.id.title)).getText().toString());
        assertEquals(1, count(unread));
        assertEquals(friend.getNickname(), row(unread, 0, R.id.text_user_name));
        assertEquals("second", row(unread, 0, R.id.text_user_message));

        // The tap starts MessagesViewActivity; loading both messages there is what clears them, so
        // the reopened unread list shows its no-result layout.
        tap(unread, 0);
        Intent next = StandIns.next(unread);
        assertEquals(MessagesViewActivity.class.getName(), next.getComponent().getClassName());
        MessagesViewActivity view = open(MessagesViewActivity.class, next);
        waitUntil(() -> count(view) == 2);
        assertEquals(View.VISIBLE, openWith(MyMessageActivity.class, me).findViewById(R.id.layout_no_result).getVisibility());
    }

    @Test
    public void conversationReloadsAfterSendingHidesTheNoticeMarksOwnLinesAndPagesBack() throws Exception {
        // The conversation opens before any message exists, so the no-message notice shows; the
        // messages seeded below appear only through the reload that sending triggers.
        MessagesViewActivity view = openWith(MessagesViewActivity.class, friend);
        View notice = view.findViewById(R.id.no_message);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Worked count: 1 "oldest" + 9 "mine" + "hello" = 11 messages, while a load shows the
        // newest 10 oldest-first, so "mine 1" is item 0, "hello" item 9, and "oldest" waits for
        // the next page.
        WSUser.addMessage(friend, me.getUid(), "oldest");
        for (int i = 1; i <= 9; i++) {
            WSUser.addMessage(me, friend.getUid(), "mine " + i);
        }

        send(view, "hello");
        toastShown(R.string.text_message_finish);
        waitUntil(() -> count(view) == 10 && "hello".equals(row(view, 9, R.id.text_post_body)));
        assertEquals(View.GONE, notice.getVisibility());
        // A successful send clears the edit box.
        assertEquals("", ((EditText) view.findViewById(R.id.edit_privatemessage)).getText().toString());
        assertEquals("mine 1", row(view, 0, R.id.text_post_body));
        // Own lines carry a fixed own-line prefix instead of the nickname; the friend's line
        // further down uses the nickname plus the same full-width colon.
        assertEquals("我：", row(view, 0, R.id.text_nickname));

        // Tapping ListView position 0 loads the earlier page in front, raising the count from 10
        // to 11 with "oldest" as item 0.
        tap(view, 0);
        waitUntil(() -> count(view) == 11);
        assertEquals("oldest", row(view, 0, R.id.text_post_body));
        assertEquals(friend.getNickname() + "：", row(view, 0, R.id.text_nickname));
    }

    @Test
    public void unreadChatsShowTheTitleAndOpenTheChat() throws Exception {
        WSUser.addChat(friend, me.getUid(), "are you there");
        MyChatActivity unread = openWith(MyChatActivity.class, me);
        assertEquals(me.getNickname(), ((TextView) unread.findViewById(R.id.title)).getText().toString());
        assertEquals("are you there", row(unread, 0, R.id.text_user_message));
        tap(unread, 0);
        Intent next = StandIns.next(unread);
        assertEquals(TalkActivity.class.getName(), next.getComponent().getClassName());
        // The chat row opens TalkActivity for the sender of the chat, not for the logged-in user.
        assertEquals(friend.getUid(), ((User) next.getSerializableExtra("user")).getUid());
    }

    @Test
    public void chatReloadsOnBroadcastHidesTheNoTalksNoticeSendsAndPagesBack() throws Exception {
        TalkActivity talk = openWith(TalkActivity.class, friend);
        View notice = talk.findViewById(R.id.no_message);
        assertEquals(View.VISIBLE, notice.getVisibility());

        for (int i = 1; i <= 10; i++) {
            WSUser.addChat(friend, me.getUid(), "reply " + i);
        }
        // The screen finished loading while it was empty, so the ten replies appear only after
        // this refresh broadcast.
        talk.sendBroadcast(new Intent("com.midelix.tutu.android.intent.action.REFRESH_CHAT"));
        // Ten replies fill one page, with "reply 10" as the last item, 9.
        waitUntil(() -> count(talk) == 10 && "reply 10".equals(row(talk, 9, R.id.text_post_body)));
        assertEquals(View.GONE, notice.getVisibility());

        send(talk, "hi");
        toastShown(R.string.text_talk_finish);
        // After "hi" there are eleven chats but the count stays 10: the window moves so "hi" is
        // last and "reply 1" drops out until the tap below pages back.
        waitUntil(() -> count(talk) == 10 && "hi".equals(row(talk, 9, R.id.text_post_body)));
        assertEquals("我：", row(talk, 9, R.id.text_nickname));

        tap(talk, 0);
        waitUntil(() -> count(talk) == 11);
        assertEquals("reply 1", row(talk, 0, R.id.text_post_body));
    }

    @Test
    public void refusedSendsKeepTheTextAndSaySo() throws Exception {
        TalkActivity talk = openWith(TalkActivity.class, friend);
        // Whitespace-only text is refused: the error toast shows and the text stays in the box.
        send(talk, "   ");
        toastShown(R.string.text_talk_error);
        assertEquals("   ", ((EditText) talk.findViewById(R.id.edit_privatemessage)).getText().toString());

        MessagesViewActivity view = openWith(MessagesViewActivity.class, friend);
        send(view, "   ");
        toastShown(R.string.text_message_error);
        // Paging offset 0 returns no message between the two users, so the refused send never
        // reached the service.
        assertEquals(0, WSUser.getMessageList(me, friend.getUid(), 0).size());
    }
}
