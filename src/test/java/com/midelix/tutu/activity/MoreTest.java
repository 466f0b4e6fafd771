/*
 * Robolectric tests for the "more" tab and what it leads to: the screen rows, city change, logout,
 * update check, notification settings, feedback, and push notifications. setUp removes the saved
 * config file, so a test that needs one first runs the splash screen, which writes the defaults.
 * Tests then reopen screens or read config.json to check what was saved. Dialog choices are made
 * through the shadow dialogs, and the main looper is idled so the click and selection listeners
 * have run before the asserts.
 */
package com.midelix.tutu.activity;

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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarivia.APNService;
import com.midelix.tutu.StandIns;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.more.AboutUsActivity;
import com.midelix.tutu.activity.more.FeedbackActivity;
import com.midelix.tutu.activity.more.FindFriendActivity;
import com.midelix.tutu.activity.more.NotifSettingActivity;
import com.midelix.tutu.activity.more.SyncSettingActivity;
import com.midelix.tutu.activity.user.EditUserInfoActivity;
import com.midelix.tutu.activity.user.LoginActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.user.UserSearchActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.User;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    /**
     * The config file the app saves and the splash screen reads; deleted before each test.
     */
    private static final File CONFIG = new File("/sdcard/tutu/cache/config.json");

    private TutuApplication app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = (TutuApplication) RuntimeEnvironment.getApplication();
        // With the file gone, the splash screen's first run writes the default config, and the
        // write checks below see only this test's changes.
        CONFIG.delete();
    }

    private SharedPreferences prefs() {
        // Mode 0 is a private file. The account, password and devId are kept in these preferences.
        return app.getSharedPreferences("SETTING_Infos", 0);
    }

    /** Runs the splash screen as the app starts: it writes the default config and logs in with the saved account. */
    private Intent splash() {
        SplashActivity splash = open(SplashActivity.class, new Intent());
        waitUntil(() -> splash.isFinishing());
        // Returns the intent the finishing splash screen started, so a test can open that screen
        // next.
        return StandIns.next(splash);
    }

    private JSONObject savedConfig() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8"));
    }

    private AlertDialog dialogShown() {
        // Waits for a dialog that is actually showing, since building a dialog does not show it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's OK button; its click reaches the listener through the main looper. */
    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the listener the button click posts would not yet have run when the test
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toastShown(int id) {
        String text = app.getString(id);
        // Toasts can come from background work, so this waits instead of checking once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String started(Activity from) {
        return StandIns.next(from).getComponent().getClassName();
    }

    @Test
    public void moreRowsOpenTheirScreens() throws Exception {
        MoreActivity more = open(MoreActivity.class, new Intent());
        // Rows are paired by index with the screen each one starts.
        int[] rows = {R.id.setting_addfriend, R.id.setting_sync, R.id.setting_edit_into, R.id.setting_notification,
                R.id.setting_userfeedback, R.id.setting_aboutus};
        Class<?>[] screens = {UserSearchActivity.class, SyncSettingActivity.class, EditUserInfoActivity.class,
                NotifSettingActivity.class, FeedbackActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(more));
        }
    }

    private AlertDialog cityDialog(MoreActivity more) {
        // Clears the previous dialogs, so the latest dialog found is one opened by this click.
        ShadowAlertDialog.reset();
        more.findViewById(R.id.setting_change_city).performClick();
        // the loading dialog comes first: wait for the one that holds the spinners, filled
        waitUntil(() -> {
            // A loading dialog shows first and has no spinner. The test keeps waiting until the
            // latest dialog holds a city spinner with an adapter set.
            Spinner city = dialogShown().findViewById(R.id.spinner_city);
            return city != null && city.getAdapter() != null;
        });
        return dialogShown();
    }

    /** Chooses a spinner item; the spinner tells its listener once the main looper lays it out. */
    private void select(AlertDialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        // Layout on the main looper fires the selection listener. That listener fills the next
        // spinner or records the choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeCityLoadsTheAreasAndSavesTheChosenCity() throws Exception {
        splash();
        // The first launch writes the default config, and the second launch starts from the saved
        // file.
        splash(); // a relaunch reads the saved config
        loggedIn();
        MoreActivity more = open(MoreActivity.class, new Intent());
        TextView city = more.findViewById(R.id.city_text);
        assertEquals("济南", city.getText().toString());

        AlertDialog dialog = cityDialog(more);
        // City index 1 in the default province is 青岛. OK sets its id, 276, and its latitude on
        // Tutu.config and saves them.
        select(dialog, R.id.spinner_city, 1);
        ok(dialog);
        assertEquals("青岛", city.getText().toString());
        assertEquals(276, Tutu.config.getCity_id());
        assertEquals(36.067082, Tutu.config.getLat(), 1e-9);
        // The saved file also keeps the other defaults: notifications on, refresh every 30, and an
        // empty "json".
        JSONObject saved = savedConfig();
        assertEquals(276, saved.getInt("city_id"));
        assertTrue(saved.getBoolean("is_notification"));
        assertEquals(30, saved.getInt("refresh_frequency"));
        assertEquals("", saved.getString("json"));
        // A newly opened screen shows the city saved above.
        MoreActivity again = open(MoreActivity.class, new Intent());
        assertEquals("青岛", ((TextView) again.findViewById(R.id.city_text)).getText().toString());

        // another province opens on its first city, not at the configured city's position
        dialog = cityDialog(again);
        // Province index 2 reloads the city spinner on its first entry, city id 301, instead of
        // keeping the position of the configured city.
        select(dialog, R.id.spinner_province, 2);
        ok(dialog);
        assertEquals(301, Tutu.config.getCity_id());
        assertEquals("江苏", savedConfig().getString("province_val"));
    }

    @Test
    public void logoutAsksThenClearsTheAccountStopsPushAndOpensLogin() throws Exception {
        prefs().edit().putString("account", "someone").putString("password", "secret1").commit();
        MoreActivity more = open(MoreActivity.class, new Intent());
        more.findViewById(R.id.setting_logout).performClick();
        ok(dialogShown());
        // Logout writes empty strings rather than removing the keys; a removed key would read as
        // the null default.
        assertEquals("", prefs().getString("account", null));
        assertEquals("", prefs().getString("password", null));
        assertEquals(LoginActivity.class.getName(), started(more));
        // Logout also sends the push service its STOP action.
        assertEquals("com.brarivia.APNService.STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void checkForUpdatesOffersTheNewerVersionOrSaysTheInstalledOneIsNewest() throws Exception {
        MoreActivity more = open(MoreActivity.class, new Intent());
        View row = more.findViewById(R.id.setting_upgrade);
        assertEquals("检查更新", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        row.performClick();
        AlertDialog dialog = dialogShown();
        assertEquals("检查更新", shadowOf(dialog).getTitle().toString());
        // The message is the offered version name, "1.1". OK opens a view intent on the download
        // address.
        assertEquals("1.1", shadowOf(dialog).getMessage().toString());
        ok(dialog);
        assertEquals("http://api.service.example/download/tutu.apk", StandIns.next(more).getDataString());

        // Edits the installed package record in place, so the next check sees the app as already
        // on version 1.1 with code 2.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 2;
        installed.versionName = "1.1";
        row.performClick();
        // With a version equal to the offered one, a toast reports the installed version as the
        // newest and no dialog is shown.
        waitUntil(() -> "已是最新版本: 1.1".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationSettingsSaveTheSwitchesAndTheFrequency() throws Exception {
        splash();
        NotifSettingActivity settings = open(NotifSettingActivity.class, new Intent());
        CheckBox vibrate = settings.findViewById(R.id.check_box_vibrate);
        // The switches load from the config asynchronously, and vibrate is on by default.
        waitUntil(() -> vibrate.isChecked());
        vibrate.performClick();
        settings.findViewById(R.id.set_frequency).performClick();
        AlertDialog dialog = dialogShown();
        // Item 1 is checked because the default frequency is 30. Choosing item 2 means 60, shown
        // as one hour.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals("1小时", ((TextView) settings.findViewById(R.id.cur_frequency_text)).getText().toString());
        // The frequency is written as soon as it is picked, while the switches are written only on
        // back.
        assertEquals(60, savedConfig().getInt("refresh_frequency"));

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> settings.isFinishing());
        assertFalse(savedConfig().getBoolean("is_vibrate"));
        assertFalse(Tutu.config.isIs_vibrate());
    }

    @Test
    public void notificationSettingsWithoutAConfigCloseOnBackAndWriteNothing() {
        Config kept = Tutu.config;
        // Tutu.config is static, so it is restored in finally. Otherwise a failure here would
        // leave later tests with no config.
        Tutu.config = null;
        try {
            NotifSettingActivity settings = open(NotifSettingActivity.class, new Intent());
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitUntil(() -> settings.isFinishing());
            // With no config, back only closes the screen and writes no file.
            assertFalse(CONFIG.exists());
        } finally {
            Tutu.config = kept;
        }
    }

    private FeedbackActivity sendFeedback(String text) {
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.edit_userfeedback)).setText(text);
        feedback.findViewById(R.id.button_userfeedback).performClick();
        return feedback;
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        loggedIn();
        FeedbackActivity feedback = sendFeedback("The map is slow");
        toastShown(R.string.text_sendfeedback_ok);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithNoTextAsksForIt() throws Exception {
        loggedIn();
        FeedbackActivity feedback = sendFeedback("");
        toastShown(R.string.text_sendfeedback_noinfo);
        // Empty feedback shows a prompt and keeps the screen open.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutSyncAndFindFriendsShowTheirLayouts() throws Exception {
        User me = loggedIn();
        AboutUsActivity about = open(AboutUsActivity.class, new Intent());
        assertTrue(((TextView) about.findViewById(R.id.abounts_TextView)).getText().toString().contains("feedback@sample.example"));
        // The sync screen is only opened, which checks that its layout inflates.
        open(SyncSettingActivity.class, new Intent());

        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("user", me));
        // The friends row gets its click listener only after the profile loads, so the test waits
        // before clicking.
        waitUntil(() -> profile.findViewById(R.id.user_friends_layout).hasOnClickListeners());
        profile.findViewById(R.id.user_friends_layout).performClick();
        open(FindFriendActivity.class, StandIns.next(profile));
    }

    @Test
    public void afterLoginPushesFromTheServerAreNotifiedWithTheirWholeText() throws Exception {
        PushServer push = StandIns.startPush();
        User user = newUser();
        // The devId is derived from the new user's nickname, so each run connects under its own
        // id.
        String devId = "dev-" + user.getNickname();
        prefs().edit().putString("account", user.getNickname()).putString("password", "secret1")
                .putString("devId", devId).commit();
        // The splash screen logs in with the saved account and starts the main screen. Login asks
        // the push service to START.
        open(MainActivity.class, splash());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.brarivia.APNService.START", start.getAction());
        // The service is built by hand from the START intent. startCommand delivers the intent
        // with start id 1.
        ServiceController<APNService> service = Robolectric.buildService(APNService.class, start).create().startCommand(0, 1);
        waitUntil(() -> push.isConnected(devId));

        User friend = newUser();
        WSUser.addFriend(friend, user.getUid());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The friend request reaches the device through the push connection. It must give exactly
        // one notification, with the friend's nickname as ticker and default sound and vibration,
        // plus a REFRESH_CHAT broadcast.
        waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(friend.getNickname(), notification.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.midelix.tutu.android.intent.action.REFRESH_CHAT".equals(i.getAction())));
        for (String text : new String[] {"晚上一起吃饭", "meet at 10:30"}) {
            WSUser.addChat(friend, user.getUid(), text);
            // Each chat message must show in full as the ticker of the first notification,
            // including a message that contains a colon.
            waitUntil(() -> text.equals(shadowOf(nm).getAllNotifications().get(0).tickerText.toString()));
        }
        // STOP goes through the same service with start id 2 and must close the device's push
        // connection.
        service.withIntent(new Intent("com.brarivia.APNService.STOP")).startCommand(0, 2);
        waitUntil(() -> !push.isConnected(devId));
    }

    @Test
    public void aPushNotificationOpensTheProfileOfTheUserLoggedInWhenItCame() throws Exception {
        // Notifications are switched on in a fresh config, since the receiver reads Tutu.config.
        Tutu.config = new Config();
        Tutu.config.setIs_notification(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (User user : new User[] {newUser(), newUser()}) { // the second logs in on the same device
            app.setUser(user);
            // Setting the package delivers the broadcast to this app's receivers only. The "data"
            // extra is the push payload.
            app.sendBroadcast(new Intent("com.apnsd.APNService.NOTIFICATION").setPackage(app.getPackageName())
                    .putExtra("data", "hello"));
            shadowOf(Looper.getMainLooper()).idle();
            // The intent saved in the notification's PendingIntent must name the user set at
            // broadcast time. For the second user, this shows the intent does not keep the first
            // user's account.
            Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(user.getUid(), ((User) tap.getSerializableExtra("user")).getUid());
        }
    }
}
