/*
 * Drives the app's start screens (splash, login, registration and the main tab host) under
 * Robolectric against the account service. Each test opens an activity, works its views, then
 * checks the activity it starts next, the toast it shows or what it saves. setUp runs before every
 * test and deletes the cached config file, so the splash test can show that the file is written
 * during the run. The tests share the "SETTING_Infos" preferences and the "tutu.server" system
 * property; two tests point that property at a dead address and restore it in a finally block.
 */
package com.midelix.tutu.activity;

import static com.midelix.tutu.StandIns.loggedIn;
import static com.midelix.tutu.StandIns.newUser;
import static com.midelix.tutu.StandIns.open;
import static com.midelix.tutu.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import com.midelix.tutu.StandIns;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.user.LoginActivity;
import com.midelix.tutu.activity.user.RegisterActivity;
import com.midelix.tutu.bean.User;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule appFiles = StandIns.keepAppFiles();

    private Context app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // File.delete returns false when the file is absent, so a clean start is not an error;
        // without the delete, the exists check in the splash test could pass on a file left by an
        // earlier run.
        new File("/sdcard/tutu/cache/config.json").delete();
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one the activities use,
        // because the tests seed "account" and "password" here and read "account" back after a
        // login.
        return app.getSharedPreferences("SETTING_Infos", 0);
    }

    private void toastShown(String text) {
        // Only the latest toast is compared, so the wait succeeds as soon as the newest toast
        // carries the text, and an older toast with the same text from earlier in a test would
        // satisfy it at once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashWritesTheDefaultConfigAndLogsInWithTheSavedAccount() throws Exception {
        User user = newUser();
        // The test relies on "secret1" being the password of the account that newUser returns; the
        // login test uses the same value.
        prefs().edit().putString("account", user.getNickname()).putString("password", "secret1").commit();
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // next() is read only after the splash is finishing, so the intent it has started is
        // already recorded.
        waitUntil(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), StandIns.next(splash).getComponent().getClassName());
        assertEquals(user.getUid(), ((TutuApplication) app).getCurrentUser().getUid());
        // The splash must have filled the static Tutu.config with the default config, whose city
        // id is expected to be 275.
        assertEquals(275, Tutu.config.getCity_id());
        assertTrue(new File("/sdcard/tutu/cache/config.json").exists());
    }

    @Test
    public void splashOpensLoginWhenTheServiceRefusesOrSaysSoWithoutNetwork() throws Exception {
        // These credentials match no account, so the service refuses them and the splash falls
        // back to the login screen.
        prefs().edit().putString("account", "nobody").putString("password", "wrong").commit();
        SplashActivity splash = open(SplashActivity.class, new Intent());
        waitUntil(() -> splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), StandIns.next(splash).getComponent().getClassName());

        // A null active network means no connection, so the second splash shows a toast about the
        // phone's access point settings instead of trying to log in.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(SplashActivity.class, new Intent());
        toastShown("手机接入点设置有误，请重新设置");
    }

    @Test
    public void loginSavesTheAccountAndOpensTheTabs() throws Exception {
        User user = newUser();
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.username)).setText(user.getNickname());
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), StandIns.next(login).getComponent().getClassName());
        // The typed nickname must end up stored under "account" in the shared preferences, where
        // the splash reads it on the next start.
        assertEquals(user.getNickname(), prefs().getString("account", ""));
    }

    @Test
    public void loginWithAWrongPasswordFailsAndRegisterLinkOpensRegistration() throws Exception {
        User user = newUser();
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.username)).setText(user.getNickname());
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        toastShown("登录失败，请重新登录");
        // The register link is clicked after the failed login to show the screen still responds to
        // it.
        login.findViewById(R.id.user_register).performClick();
        assertEquals(RegisterActivity.class.getName(), StandIns.next(login).getComponent().getClassName());
    }

    private RegisterActivity fill(String nick, String email, String pass, String confirm, boolean agree) {
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        Spinner city = reg.findViewById(R.id.spinner_city);
        // The fields are filled only once the city spinner has items, because the area lists
        // arrive in the background and the later sign-up click needs them loaded.
        waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        ((EditText) reg.findViewById(R.id.edit_user_nick)).setText(nick);
        ((EditText) reg.findViewById(R.id.edit_email)).setText(email);
        ((EditText) reg.findViewById(R.id.edit_password)).setText(pass);
        ((EditText) reg.findViewById(R.id.edit_confirm_password)).setText(confirm);
        ((CheckBox) reg.findViewById(R.id.checkbox_agree_terms)).setChecked(agree);
        return reg;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void registerLoadsAreasAndCreatesTheAccount() throws Exception {
        // The remainder of nanoTime by 100000 gives a suffix from 0 to 99999, for example
        // "newbie4213", which makes a clash with earlier runs unlikely but not impossible.
        String nick = "newbie" + System.nanoTime() % 100000;
        RegisterActivity reg = fill(nick, nick + "@example.com", "secret1", "secret1", true);
        Spinner province = reg.findViewById(R.id.spinner_province);
        assertTrue(province.getAdapter().getCount() > 1);
        reg.findViewById(R.id.button_sign_up).performClick();
        toastShown(text(R.string.text_register_ok));
        assertEquals(LoginActivity.class.getName(), StandIns.next(reg).getComponent().getClassName());
        // Logging in through the client with an empty third argument confirms that the account now
        // exists on the service under the chosen nickname.
        assertEquals(nick, com.midelix.tutu.api.WSUser.login(nick, "secret1", "").getNickname());

        // Only the email differs from the first registration, so this refusal is tied to the
        // nickname already being taken.
        RegisterActivity again = fill(nick, "other@example.com", "secret1", "secret1", true);
        again.findViewById(R.id.button_sign_up).performClick();
        toastShown(text(R.string.text_register_error_have));
    }

    @Test
    public void registerWithTheServiceUnreachableShowsTheError() {
        RegisterActivity reg = fill("goodname", "a@example.com", "secret1", "secret1", true);
        String server = System.getProperty("tutu.server");
        // Nothing listens on port 1 of the loopback address, so the sign-up request fails and the
        // activity must show its general error toast.
        System.setProperty("tutu.server", "http://127.0.0.1:1");
        try {
            reg.findViewById(R.id.button_sign_up).performClick();
            toastShown(text(R.string.text_register_error));
        } finally {
            System.setProperty("tutu.server", server);
        }
    }

    @Test
    public void registerChecksItsFieldsInOrder() {
        // Each row breaks one more rule than the rows before it while keeping the earlier fields
        // valid. The expected prompt therefore shows the order of checks: nickname, email,
        // password, confirmation, agreement.
        Object[][] cases = {
                {"ab", "a@example.com", "secret1", "secret1", true, R.string.text_prompt_msg_nickname},
                {"goodname", "not-an-email", "secret1", "secret1", true, R.string.text_prompt_msg_email},
                {"goodname", "a@example.com", "12345", "12345", true, R.string.text_prompt_msg_pass},
                {"goodname", "a@example.com", "secret1", "secret2", true, R.string.text_prompt_msg_pass_confirm},
                {"goodname", "a@example.com", "secret1", "secret1", false, R.string.text_prompt_msg_agree},
        };
        for (Object[] c : cases) {
            // A new activity is opened for every case, so no text or toast from the previous case
            // carries over.
            RegisterActivity reg = fill((String) c[0], (String) c[1], (String) c[2], (String) c[3], (Boolean) c[4]);
            reg.findViewById(R.id.button_sign_up).performClick();
            toastShown(text((Integer) c[5]));
        }
    }

    @Test
    public void mainShowsFourTabsAndSwitchesOnChangeTab() throws Exception {
        loggedIn();
        MainActivity main = open(MainActivity.class, new Intent());
        TabHost tabs = main.getTabHost();
        String[] tags = {"home", "sign", "search", "more"};
        Class<?>[] screens = {SignListActivity.class, SignActivity.class, SearchActivity.class, MoreActivity.class};
        for (int i = 0; i < 4; i++) {
            // Each tab spec is found by its tag and its content intent must target the matching
            // activity, pairing tags and screens by index.
            Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
        }
        // The broadcast carries tab index 1, the "sign" tab. The test waits because the switch
        // happens when the receiver runs, not within sendBroadcast.
        main.sendBroadcast(new Intent("com.midelix.tutu.android.intent.action.CHANGE_TAB").putExtra("tab_index", 1));
        waitUntil(() -> tabs.getCurrentTab() == 1);
    }
}
