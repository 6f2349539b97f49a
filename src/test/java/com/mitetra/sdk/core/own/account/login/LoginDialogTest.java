/*
 * Drives the login dialog through Robolectric against a local BackendServer: it fills fields,
 * clicks views found by resource name, and reads the toasts and dialogs that appear. The listener
 * logs each hook into calls and forwards getListener to LoginListener's own code, so that
 * behaviour still runs. setUp resets the SDKData settings the dialog reads and builds a fresh
 * activity. The cases cover the opening form, account login and its tips, registration,
 * third-party buttons, guest login, the agreement guard, the account picker, the password eye
 * toggles and the delete-account tip.
 */
package com.mitetra.sdk.core.own.account.login;

import static com.mitetra.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.common.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private BackendServer backend;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    /**
     * Each hook adds a line to calls; getListener also calls super, so the base behaviour
     * continues.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void getListener(UserAccounts.UserRecord record, LoginFlow.LoginFlowCallback callback) {
            calls.add("flow " + record.getUsername());
            super.getListener(record, callback);
        }

        @Override
        public void onLoginSuccess(MklResponse response, UserAccounts.UserRecord record) {
            // Logs user/password, so tests see which credentials reached success.
            calls.add("success " + record.getUsername() + "/" + record.getPassword());
        }

        @Override
        public void onGoogleLogin() {
            calls.add("google");
        }

        @Override
        public void onFacebookLogin() {
            calls.add("facebook");
        }

        @Override
        public void onGuestLogin() {
            calls.add("guest");
        }
    };

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        SDKData.setServerUrl(backend.baseUrl());
        // Empty notice, guest button on, and no stored third-party or signed-in user give each
        // test the same start; tests that need other values set them.
        SDKData.setUserHorsePrompt("");
        SDKData.setGuestLoginSwitchStatus(true);
        SDKData.setGoogleUserRecord(null);
        SDKData.setFacebookUserRecord(null);
        SDKData.setSdkUser(null);
        // setup() takes the activity through create, start and resume, so dialogs can attach to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private LoginDialog open() {
        LoginDialog dialog = new LoginDialog(activity, listener);
        // show creates and starts the dialog before returning, so its views can be looked up right
        // away.
        dialog.show();
        return dialog;
    }

    private <V extends View> V view(Dialog dialog, String id) {
        // Ids are resolved by name through ResUtil, the same way the SDK resolves them.
        return dialog.findViewById(ResUtil.getID(id, activity));
    }

    private void type(Dialog dialog, String id, String text) {
        this.<EditText>view(dialog, id).setText(text);
    }

    private void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Idles the main looper so work posted by the click runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(String name) {
        return ResUtil.getString(name, activity);
    }

    private void waitForToast(String text) {
        // Toasts from replies arrive after background work, so this polls instead of reading once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Registers through the dialog's own register panel, then clears calls and closes the dialog,
     * so the caller starts with the account on the server.
     */
    private void registerOnServer(String name, String password) {
        LoginDialog dialog = open();
        click(dialog, "account_reg_tv");
        type(dialog, "reg_user_et", name);
        type(dialog, "reg_pwd_et", password);
        type(dialog, "reg_repwd_et", password);
        click(dialog, "reg_btn");
        waitFor(() -> calls.contains("success " + name + "/" + password));
        calls.clear();
        dialog.dismiss();
    }

    @Test
    public void opensWithTheLastAccountTheNoticeAndTheGuestSwitch() {
        // Saved in this order; the dialog opens with the later one, which getAll also lists first.
        UserAccounts.UserStore.save(new UserAccounts.UserRecord("old", "p1", "1"));
        UserAccounts.UserStore.save(new UserAccounts.UserRecord("recent", "p2", "2"));
        // A non-empty notice shows the marquee; the guest switch off hides gust_bt.
        SDKData.setUserHorsePrompt("Server maintenance at noon. ");
        SDKData.setGuestLoginSwitchStatus(false);
        LoginDialog dialog = open();

        assertEquals("recent", this.<EditText>view(dialog, "user_et").getText().toString());
        assertEquals("p2", this.<EditText>view(dialog, "pwd_et").getText().toString());
        TextView notice = view(dialog, "horse_tv");
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(notice.getText().toString().startsWith("Server maintenance at noon."));
        assertEquals(View.GONE, view(dialog, "gust_bt").getVisibility());
        assertEquals(View.VISIBLE, this.<LinearLayout>view(dialog, "login_ll").getVisibility());
        assertEquals(View.GONE, view(dialog, "reg_ll").getVisibility());

        // Settings are read when a dialog opens, so a second dialog shows the notice gone and the
        // guest button back.
        SDKData.setUserHorsePrompt("");
        SDKData.setGuestLoginSwitchStatus(true);
        LoginDialog second = open();
        assertEquals(View.GONE, view(second, "horse_tv").getVisibility());
        assertEquals(View.VISIBLE, view(second, "gust_bt").getVisibility());
    }

    @Test
    public void accountLoginTellsTheListenerAndSignsTheUserIn() {
        registerOnServer("ann", "secret");
        // Removes the stored account and the signed-in user left by registerOnServer, so both must
        // come from this login.
        UserAccounts.UserStore.remove("ann");
        SDKData.setSdkUser(null);

        LoginDialog dialog = open();
        type(dialog, "user_et", "ann");
        type(dialog, "pwd_et", "secret");
        click(dialog, "login_btn");
        // The login is asynchronous; wait until the listener records its outcome.
        waitFor(() -> !calls.isEmpty());

        assertEquals(List.of("success ann/secret"), calls);
        // A successful login puts the account at the head of the store and makes it the SDK user,
        // with a non-empty uid.
        assertEquals("ann", UserAccounts.UserStore.getAll().getFirst().getUsername());
        assertEquals("ann", SDKData.getSdkUser().getUsername());
        assertFalse(SDKData.getSdkUser().getUid().isEmpty());
    }

    @Test
    public void accountLoginTips() {
        registerOnServer("ann", "secret");
        // Each row holds account, password and expected toast: an empty account or password gives
        // its own string; a wrong password gives the server's message text.
        String[][] cases = {
                {"", "secret", string("please_input_account")},
                {"ann", "", string("please_input_pwd")},
                {"ann", "wrong", "wrong username or password"},
        };
        for (String[] form : cases) {
            LoginDialog dialog = open();
            type(dialog, "user_et", form[0]);
            type(dialog, "pwd_et", form[1]);
            click(dialog, "login_btn");
            waitForToast(form[2]);
        }
        // With the server stopped, the same login shows the network toast and reaches no listener
        // hook.
        backend.stop();
        LoginDialog dialog = open();
        type(dialog, "user_et", "ann");
        type(dialog, "pwd_et", "secret");
        click(dialog, "login_btn");
        waitForToast("network anomaly");
        assertTrue(calls.isEmpty());
    }

    @Test
    public void registerPanelRegistersThroughTheLoginFlow() {
        LoginDialog dialog = open();
        click(dialog, "account_reg_tv");
        // The register link swaps the login panel for the register panel; the back control swaps
        // them back and hides itself.
        assertEquals(View.VISIBLE, view(dialog, "reg_ll").getVisibility());
        assertEquals(View.GONE, view(dialog, "login_ll").getVisibility());
        click(dialog, "tn_ova_back_rl");
        assertEquals(View.VISIBLE, view(dialog, "login_ll").getVisibility());
        assertEquals(View.GONE, view(dialog, "tn_ova_back_rl").getVisibility());

        click(dialog, "account_reg_tv");
        // Each row holds account, password, repeat and toast, checked right after the click with
        // no waiting. The first row shows an empty account is reported before the mismatched
        // passwords. The last row shows an empty password is refused even when the repeat matches.
        String[][] cases = {
                {"", "a", "a", string("please_input_account")},
                {"bob", "a", "b", string("please_pwd_nomatch")},
                {"bob", "", "", string("please_input_pwd")},
        };
        for (String[] form : cases) {
            type(dialog, "reg_user_et", form[0]);
            type(dialog, "reg_pwd_et", form[1]);
            type(dialog, "reg_repwd_et", form[2]);
            click(dialog, "reg_btn");
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
        type(dialog, "reg_user_et", "bob");
        type(dialog, "reg_pwd_et", "pw");
        type(dialog, "reg_repwd_et", "pw");
        click(dialog, "reg_btn");
        // Two calls: the flow hook, then the success.
        waitFor(() -> calls.size() == 2);

        assertEquals(List.of("flow bob", "success bob/pw"), calls);
        assertEquals("bob", UserAccounts.UserStore.getAll().getFirst().getUsername());
        assertEquals("bob", SDKData.getSdkUser().getUsername());
    }

    @Test
    public void thirdPartyLoginAndItsFallbacks() {
        LoginDialog shown = open();
        // Idling lets a layout pass run, so the two third-party buttons have measured widths,
        // which must be equal.
        shadowOf(Looper.getMainLooper()).idle();
        View google = view(shown, "tn_ova_google_ll"), facebook = view(shown, "tn_ova_fb_ll");
        assertTrue(google.getWidth() > 0);
        assertEquals(google.getWidth(), facebook.getWidth());
        click(shown, "tn_ova_google_ll");
        waitFor(() -> calls.contains("google"));
        click(open(), "tn_ova_fb_ll");
        waitFor(() -> calls.contains("facebook"));

        registerOnServer("fbuser", "fbpw");
        // With the backend changed by closeThirdParty and a stored Facebook record in SDKData, the
        // Facebook button ends in an account login with that record's credentials.
        backend.closeThirdParty("2");
        SDKData.setFacebookUserRecord("{\"username\":\"fbuser\",\"password\":\"fbpw\",\"uid\":\"10001\"}");
        click(open(), "tn_ova_fb_ll");
        waitFor(() -> calls.contains("success fbuser/fbpw"));

        // With no stored Google record, the Google button shows the Google error tip and leaves
        // the dialog with the back control shown and the login panel hidden.
        backend.closeThirdParty("1");
        LoginDialog dialog = open();
        click(dialog, "tn_ova_google_ll");
        waitForToast(string("google_exception_tips"));
        assertEquals(View.VISIBLE, view(dialog, "tn_ova_back_rl").getVisibility());
        assertEquals(View.GONE, view(dialog, "login_ll").getVisibility());
    }

    @Test
    public void guestLogin() {
        // With the agreement box in its default state, the guest button calls the hook at once.
        click(open(), "gust_bt");
        assertEquals(List.of("guest"), calls);
    }

    @Test
    public void agreementGuardsTheLogin() {
        LoginDialog dialog = open();
        // An unchecked box makes a login click open an AgreementDialog instead. Declining leaves
        // the box unchecked and logs nothing.
        this.<CheckBox>view(dialog, "tn_ova_agree_checkbox").setChecked(false);
        click(dialog, "login_btn");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        click(agreement, "agreement_decline_btn");
        assertFalse(this.<CheckBox>view(dialog, "tn_ova_agree_checkbox").isChecked());
        assertTrue(calls.isEmpty());

        // Tapping the agreement text opens a new AgreementDialog; agreeing in it checks the box.
        click(dialog, "tn_ova_agree_tv");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(agreement, second);
        click(second, "agreement_agree_btn");
        assertTrue(this.<CheckBox>view(dialog, "tn_ova_agree_checkbox").isChecked());

        // For the guest button, agreeing in the dialog goes on to the guest hook.
        LoginDialog guest = open();
        this.<CheckBox>view(guest, "tn_ova_agree_checkbox").setChecked(false);
        click(guest, "gust_bt");
        click(ShadowDialog.getLatestDialog(), "agreement_agree_btn");
        assertEquals(List.of("guest"), calls);
    }

    @Test
    public void accountPickerFillsTheFormAndDeletesAccounts() {
        UserAccounts.UserStore.save(new UserAccounts.UserRecord("old", "p1", "1"));
        UserAccounts.UserStore.save(new UserAccounts.UserRecord("recent", "p2", "2"));
        LoginDialog dialog = open();
        // The expand button opens the picker with one row per stored account.
        click(dialog, "user_ext_ibtn");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout rows = (LinearLayout) popup.getContentView();
        assertEquals(2, rows.getChildCount());

        // The popup after the second click is fetched again as the latest window. Deleting row 0
        // removes "recent", the last saved, and leaves "old".
        click(dialog, "user_ext_ibtn");
        rows = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.getChildAt(0).findViewById(ResUtil.getID("account_item_delete_btn", activity)).performClick();
        assertEquals(1, UserAccounts.UserStore.getAll().size());
        assertEquals("old", UserAccounts.UserStore.getAll().getFirst().getUsername());

        // Picking the remaining row fills both the account and password fields.
        rows.getChildAt(0).findViewById(ResUtil.getID("account_item_tv", activity)).performClick();
        assertEquals("old", this.<EditText>view(dialog, "user_et").getText().toString());
        assertEquals("p1", this.<EditText>view(dialog, "pwd_et").getText().toString());
    }

    @Test
    public void eyeButtonsToggleEachPasswordField() {
        LoginDialog dialog = open();
        String[][] pairs = {{"pwd_eyes_ibtn", "pwd_et"}, {"reg_pwd_eyes_ibtn", "reg_pwd_et"},
                {"reg_repwd_eyes_ibtn", "reg_repwd_et"}};
        // Each eye button switches its own field: the first click shows the password as text, the
        // second hides it again.
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        for (String[] pair : pairs) {
            click(dialog, pair[0]);
            assertEquals(shown, this.<EditText>view(dialog, pair[1]).getInputType());
            click(dialog, pair[0]);
            assertEquals(hidden, this.<EditText>view(dialog, pair[1]).getInputType());
        }
    }

    @Test
    public void deleteAccountShowsTheConfirmTip() {
        // The delete-account link opens a tip whose content view, found by TipsDialog's id
        // tips_content_tv, holds the account_delete_tips string.
        click(open(), "account_delete_tv");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(string("account_delete_tips"),
                this.<TextView>view(tip, "tips_content_tv").getText().toString());
    }
}
