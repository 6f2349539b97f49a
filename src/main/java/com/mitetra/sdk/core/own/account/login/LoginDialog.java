/*
 * Presents a non-cancelable sign-in dialog with three views: a login form, a registration form and
 * a back-only panel. Every tap on the Facebook, Google, guest or login control goes through
 * onLoginAction. That method ignores repeat taps, requires the agreement to be accepted, and then
 * calls dispatchLogin. Form logins, registration and third-party logins post requests with
 * x.http(). Their callbacks parse the response into a UserAccounts.UserRecord and report to the
 * LoginListener. A failed third-party login retries with a stored Facebook or Google record and,
 * if none exists, switches to the back panel. dismiss() clears the listener, so later taps routed
 * through onClick no longer dispatch.
 */
package com.mitetra.sdk.core.own.account.login;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitetra.sdk.core.http.ApiErrors;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.AccountLoginRequest;
import com.mitetra.sdk.core.http.params.RegisterRequest;
import com.mitetra.sdk.core.http.params.ThirdPartyLoginRequest;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.core.own.view.AccountPickerPopup;
import com.mitetra.sdk.core.own.view.SDKClearEditText;
import com.mitetra.sdk.core.own.view.SDKHorseTextView;
import com.mitetra.sdk.framework.common.ResUtil;
import com.mitetra.sdk.framework.view.common.TipsDialog;
import com.mitetra.sdk.framework.view.common.ViewUtils;
import com.mitetra.sdk.framework.view.dialog.BaseDialog;
import com.mitetra.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mitetra.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.mitetra.sdk.framework.xbus.Bus;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.LinkedList;

public class LoginDialog extends BaseDialog<LoginDialog> implements View.OnClickListener {
    /**
     * Action codes passed from onClick through onLoginAction to dispatchLogin, which maps each one
     * to a login path.
     */
    private final static int ACTION_FACEBOOK = 1;
    private final static int ACTION_GOOGLE = 2;
    private final static int ACTION_GUEST = 3;
    private final static int ACTION_LOGIN = 4;

    public LoginDialog(Activity context, LoginListener listener) {
        super(context, false);
        this.listener = listener;
    }

    /**
     * Receives login results; it is set to null in dismiss(), and onClick checks it before
     * starting any action.
     */
    private LoginListener listener;

    private LinearLayout loginLayout, regLayout;

    private RelativeLayout closeLayout, backLayout;

    private ImageView facebookBtn, googleBtn;

    private TextView agreeText, guestText, accountRegText, accountDeleteText;

    private CheckBox agreeCheckBox;

    private SDKHorseTextView horseText;

    private ImageButton userExtBtn, regPwdEyes,
            regRepwdEyes;

    private View userLine;

    private AccountPickerPopup accountPopup;

    /**
     * Each visibility flag starts false and is reset in setUiBeforeShow. agreed starts true, so
     * the agreement dialog appears only after the user unchecks the box or declines.
     */
    private boolean pwdVisible = false, regPwdVisible = false, regRepwdVisible = false, agreed = true;

    private SDKClearEditText userEdit, regUserEdit, regPwdEdit, regRepwdEdit,
            pwdEdit;

    private ImageButton pwdEyes;

    private Button loginBtn, registerBtn;

    /**
     * Time in milliseconds of the last tap accepted by onLoginAction. Its starting value of 0 lets
     * the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    public View onCreateView() {
        // Looks up the layout and every view by resource name through ResUtil. setUiBeforeShow
        // uses these fields, so this method must run first.
        View layoutView = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID("login_dialog", mContext), null);

        loginLayout = layoutView.findViewById(ResUtil.getID("login_ll", mContext));
        regLayout = layoutView.findViewById(ResUtil.getID("reg_ll", mContext));

        guestText = layoutView.findViewById(ResUtil.getID("gust_bt", mContext));
        backLayout = layoutView.findViewById(ResUtil.getID("tn_ova_back_rl", mContext));
        closeLayout = layoutView.findViewById(ResUtil.getID("tn_ova_close_rl", mContext));
        facebookBtn = layoutView.findViewById(ResUtil.getID("tn_ova_fb_ll", mContext));
        googleBtn = layoutView.findViewById(ResUtil.getID("tn_ova_google_ll", mContext));
        agreeText = layoutView.findViewById(ResUtil.getID("tn_ova_agree_tv", mContext));
        agreeCheckBox = layoutView.findViewById(ResUtil.getID("tn_ova_agree_checkbox", mContext));
        horseText = layoutView.findViewById(ResUtil.getID("horse_tv", mContext));

        userEdit = layoutView.findViewById(ResUtil.getID("user_et", mContext));
        pwdEdit = layoutView.findViewById(ResUtil.getID("pwd_et", mContext));
        userExtBtn = layoutView.findViewById(ResUtil.getID("user_ext_ibtn", mContext));
        pwdEyes = layoutView.findViewById(ResUtil.getID("pwd_eyes_ibtn", mContext));
        loginBtn = layoutView.findViewById(ResUtil.getID("login_btn", mContext));
        accountRegText = layoutView.findViewById(ResUtil.getID("account_reg_tv", mContext));
        accountDeleteText = layoutView.findViewById(ResUtil.getID("account_delete_tv", mContext));
        userLine = layoutView.findViewById(ResUtil.getID("user_line", mContext));

        regUserEdit = layoutView.findViewById(ResUtil.getID("reg_user_et", mContext));
        regPwdEdit = layoutView.findViewById(ResUtil.getID("reg_pwd_et", mContext));
        regRepwdEdit = layoutView.findViewById(ResUtil.getID("reg_repwd_et", mContext));
        regPwdEyes = layoutView.findViewById(ResUtil.getID("reg_pwd_eyes_ibtn", mContext));
        regRepwdEyes = layoutView.findViewById(ResUtil.getID("reg_repwd_eyes_ibtn", mContext));
        registerBtn = layoutView.findViewById(ResUtil.getID("reg_btn", mContext));

        return layoutView;
    }

    @Override
    public void setUiBeforeShow() {
        // The dialog can't be closed by touching outside it or pressing back, so it leaves only
        // through dismiss() or a finished login flow.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Starts on the login form; the registration and back panels stay hidden until
        // showRegisterPanel or showBackPanel is called.
        loginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);

        facebookBtn.setOnClickListener(this);
        googleBtn.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        guestText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        closeLayout.setVisibility(View.GONE);

        // prefill the form with the most recent stored account
        LinkedList<UserAccounts.UserRecord> records = UserAccounts.UserStore.getAll();
        if (records != null && !records.isEmpty()) {
            userEdit.setText(records.getFirst().getUsername());
            pwdEdit.setText(records.getFirst().getPassword());

            // Places the caret after the prefilled text in both fields.
            userEdit.setSelection(userEdit.getText().length());
            pwdEdit.setSelection(pwdEdit.getText().length());
        }

        userExtBtn.setVisibility(View.VISIBLE);
        userExtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the store again on every tap, so the picker always lists the current
                // records and does not open when there are none.
                if (UserAccounts.UserStore.getAll() == null || UserAccounts.UserStore.getAll().isEmpty()) return;
                // The popup is sized to the underline's width, so it lines up with the username
                // field it is anchored under.
                accountPopup = new AccountPickerPopup(mContext,
                        userLine.getWidth(),
                        UserAccounts.UserStore.getAll(),
                        new AccountPickerPopup.AccountPickerListener() {
                            @Override
                            public void onSelect(UserAccounts.UserRecord data) {
                                userEdit.setText(data.getUsername());
                                pwdEdit.setText(data.getPassword());

                                userEdit.setSelection(userEdit.getText().length());
                                pwdEdit.setSelection(pwdEdit.getText().length());

                                // Puts back the grey underline that was hidden while the popup was
                                // open.
                                userLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
                            }

                            @Override
                            public void onDismiss() {
                                if (UserAccounts.UserStore.getAll() != null) {
                                    // If the store has no records when the popup closes, both
                                    // fields are cleared.
                                    if (UserAccounts.UserStore.getAll().isEmpty()) {
                                        userEdit.getText().clear();
                                        pwdEdit.getText().clear();
                                    }
                                }

                                userLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
                            }
                        });
                // Hides the underline while the popup is showing; onSelect and onDismiss both set
                // it back to #CCCCCC.
                userLine.setBackgroundColor(Color.TRANSPARENT);
                accountPopup.showAt(userLine);
            }
        });

        agreeCheckBox.setChecked(agreed);
        // Keeps agreed in step with manual checkbox changes; onLoginAction reads this flag.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });

        // The scrolling prompt view appears only when SDKData returns a non-empty prompt.
        if (TextUtils.isEmpty(SDKData.getUserHorsePrompt())) {
            horseText.setVisibility(View.GONE);
        } else {
            horseText.setVisibility(View.VISIBLE);
            horseText.setText(SDKData.getUserHorsePrompt() + SDKData.getUserHorsePrompt());
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginPanel();
            }
        });

        accountRegText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegisterPanel();
            }
        });


        accountDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.showTipsConfirm(DebugLogger.getCurrentActivity(),
                        ResUtil.getString("account_delete_tips", mContext),
                        new TipsDialog.TipsConfirmCallback() {
                            @Override
                            public void onConfirm() {

                            }
                        });
            }
        });

        pwdVisible = false;
        pwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_close", mContext));
        pwdEyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag, then sets the input type and icon from the new value. For
                // example, a first tap changes false to true, which shows the plain password with
                // the open-eye icon.
                if (pwdVisible) {
                    pwdVisible = false;
                } else {
                    pwdVisible = true;
                }

                if (!pwdVisible) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_close", mContext));
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_open", mContext));
                }

                // Moves the caret back to the end after the input type changes, and only when
                // there is text to place it after.
                if (!TextUtils.isEmpty(pwdEdit.getText())) {
                    pwdEdit.setSelection(pwdEdit.getText().length());
                }
            }
        });

        regPwdVisible = false;
        regPwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_close", mContext));
        // Same toggle as the login password field, applied to the registration password field.
        regPwdEyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (regPwdVisible) {
                    regPwdVisible = false;
                } else {
                    regPwdVisible = true;
                }

                if (!regPwdVisible) {
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    regPwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_close", mContext));
                } else {
                    regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regPwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_open", mContext));
                }

                if (!TextUtils.isEmpty(regPwdEdit.getText())) {
                    regPwdEdit.setSelection(regPwdEdit.getText().length());
                }
            }
        });

        regRepwdVisible = false;
        regRepwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_close", mContext));
        // Same toggle again, for the password-confirmation field.
        regRepwdEyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (regRepwdVisible) {
                    regRepwdVisible = false;
                } else {
                    regRepwdVisible = true;
                }

                if (!regRepwdVisible) {
                    regRepwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    regRepwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_close", mContext));
                } else {
                    regRepwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regRepwdEyes.setImageDrawable(ResUtil.getDrawable("eyes_open", mContext));
                }

                if (!TextUtils.isEmpty(regRepwdEdit.getText())) {
                    regRepwdEdit.setSelection(regRepwdEdit.getText().length());
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        // The guest entry is hidden when SDKData reports that guest login is switched off.
        if (!SDKData.getGuestLoginSwitchStatus()) guestText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. Every login action needs a listener, so after dismiss() these
        // taps do nothing.
        if (v.getId() == facebookBtn.getId()) {
            if (listener != null) onLoginAction(ACTION_FACEBOOK);
        } else if (v.getId() == googleBtn.getId()) {
            if (listener != null) onLoginAction(ACTION_GOOGLE);
        } else if (v.getId() == guestText.getId()) {
            if (listener != null) onLoginAction(ACTION_GUEST);
        } else if (v.getId() == loginBtn.getId()) {
            if (listener != null) onLoginAction(ACTION_LOGIN);
        } else if (v.getId() == closeLayout.getId()) {
            if (listener != null) {
                // Before dismissing, reports the cancel on the bus with code 103. It uses a
                // Facebook event unless the static LoginListener.googleLogin flag is set.
                if (!LoginListener.googleLogin) {
                    Bus.getDefault().post(LoginEvents.FacebookLoginEvent.create(103, "user cancel."));
                } else {
                    Bus.getDefault().post(LoginEvents.GoogleLoginEvent.create(103, "user cancel."));
                }

                dismiss();
            }
        } else if (v.getId() == agreeText.getId()) {
            // Opening the agreement text directly only updates the checkbox; unlike onLoginAction,
            // it starts no login when the user agrees.
            showAgreementDialog(new AgreementDialog.AgreementCallback() {
                @Override
                public void onDecline() {
                    agreed = false;
                    agreeCheckBox.setChecked(agreed);
                }

                @Override
                public void onAgree() {
                    agreed = true;
                    agreeCheckBox.setChecked(agreed);
                }
            });
        }
    }

    /**
     * Validates the registration form, posts a RegisterRequest and finishes through the listener's
     * login flow.
     */
    private void register() {
        // All three fields are trimmed, so a password of only spaces counts as empty.
        String username = regUserEdit.getText().toString().trim();
        String password = regPwdEdit.getText().toString().trim();
        String repwd = regRepwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ViewUtils.sdkShowTips(mContext, ResUtil.getString("please_input_account", mContext));
            return;
        }

        // The match check runs before the empty check. If both password fields are empty they
        // match, so the user sees the empty-password tip instead.
        if (!repwd.equals(password)) {
            ViewUtils.sdkShowTips(mContext, ResUtil.getString("please_pwd_nomatch", mContext));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ViewUtils.sdkShowTips(mContext, ResUtil.getString("please_input_pwd", mContext));
            return;
        }

        RegisterRequest request = new RegisterRequest(username, password);
        x.http().post(request, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse response) {
                // Parses response.data into a record. A null result means the response could not
                // be turned into a user, and the user sees a retry tip.
                UserAccounts.UserRecord record = UserAccounts.UserRecord.parse(response.data);
                if (record != null) {
                    // Stores the new account as signed in before the listener continues.
                    // onLoginSuccess runs only when the flow passed to getListener calls onFinish.
                    UserAccounts.UserStore.signIn(record);
                    listener.getListener(record, new LoginFlow.LoginFlowCallback() {
                        @Override
                        public void onFinish() {
                            listener.onLoginSuccess(response, record);
                        }
                    });
                } else {
                    ViewUtils.sdkShowTips(mContext, "user data parse error, please try again.");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Server-side errors show the API's own message; any other failure shows a generic
                // network tip.
                if (ex instanceof ApiErrors.ApiException) {
                    ViewUtils.sdkShowTips(mContext, ((ApiErrors.ApiException) ex).getErrorMessage());
                } else {
                    ViewUtils.sdkShowTips(mContext, "network anomaly");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Throttles taps, enforces the agreement and then dispatches the action.
     */
    private void onLoginAction(final int action) {
        // ignore repeated taps within one second
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        // Only accepted taps update the timestamp. For example, taps at 5000 and 5600 ms send one
        // action, because 600 is under 1000, and a tap at 6100 ms sends another.
        lastClickTime = System.currentTimeMillis();

        if (!agreed) {
            // The chosen action is remembered by this callback and runs only if the user agrees.
            // Declining leaves the box unchecked and starts nothing.
            showAgreementDialog(new AgreementDialog.AgreementCallback() {
                @Override
                public void onDecline() {
                    agreed = false;
                    agreeCheckBox.setChecked(agreed);
                }

                @Override
                public void onAgree() {
                    agreed = true;
                    agreeCheckBox.setChecked(agreed);

                    dispatchLogin(action);
                }
            });
        } else {
            dispatchLogin(action);
        }
    }

    /**
     * Replaces any agreement dialog that is already showing, so this login dialog shows at most
     * one at a time.
     */
    private void showAgreementDialog(AgreementDialog.AgreementCallback callback) {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }

        agreementDialog = null;
        agreementDialog = new AgreementDialog((Activity) mContext, callback);
        agreementDialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    private AgreementDialog agreementDialog;

    /**
     * Signs in with the username and password fields after checking that neither is empty after
     * trimming.
     */
    private void loginWithForm() {
        String username = userEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ViewUtils.sdkShowTips(mContext, ResUtil.getString("please_input_account", mContext));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ViewUtils.sdkShowTips(mContext, ResUtil.getString("please_input_pwd", mContext));
            return;
        }

        AccountLoginRequest request = new AccountLoginRequest(username, password);
        x.http().post(request, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse response) {
                UserAccounts.UserRecord record = UserAccounts.UserRecord.parse(response.data);
                if (record != null) {
                    // On a parsed record, marks the account as signed in and reports success
                    // directly, without the extra flow that register uses.
                    UserAccounts.UserStore.signIn(record);
                    listener.onLoginSuccess(response, record);
                } else {
                    ViewUtils.sdkShowTips(mContext, "user data parse error, please try again.");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof ApiErrors.ApiException) {
                    ViewUtils.sdkShowTips(mContext, ((ApiErrors.ApiException) ex).getErrorMessage());
                } else {
                    ViewUtils.sdkShowTips(mContext, "network anomaly");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // kind "1" is Google, "2" is Facebook
    private void loginWithThirdParty(final String kind) {
        // Only an ApiException triggers the stored-record fallback; other errors end with the
        // network tip.
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(kind);
        x.http().post(request, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse response) {
                // On success the listener starts the platform login that matches kind; any other
                // value is ignored.
                switch (kind) {
                    case "1":
                        listener.onGoogleLogin();
                        break;
                    case "2":
                        listener.onFacebookLogin();
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof ApiErrors.ApiException) {
                    // fall back to the locally stored third-party account
                    UserAccounts.UserRecord record = null;

                    // At most one of these branches runs, chosen by kind; each parses the record
                    // SDKData keeps for that platform.
                    if (kind.equals("2")) {
                        record = UserAccounts.UserRecord.parse(SDKData.getFacebookUserRecord());
                    }

                    if (kind.equals("1")) {
                        record = UserAccounts.UserRecord.parse(SDKData.getGoogleUserRecord());
                    }

                    if (record == null) {
                        // With no usable stored record, the dialog switches to the back-only panel
                        // and shows the platform's error tip.
                        showBackPanel();

                        if (kind.equals("1")) {
                            ViewUtils.sdkShowTips(mContext, ResUtil.getString("google_exception_tips", mContext));
                        } else {
                            ViewUtils.sdkShowTips(mContext, ResUtil.getString("facebook_exception_tips", mContext));
                        }
                    } else {
                        // With a stored record, retries using its username and password through a
                        // plain account login.
                        loginWithCredentials(record.getUsername(), record.getPassword());
                    }
                } else {
                    ViewUtils.sdkShowTips(mContext, "network anomaly");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Signs in with credentials taken from a stored record. On success it reports to the listener
     * without calling UserStore.signIn; a response it cannot parse leads to the back panel.
     */
    private void loginWithCredentials(String username, String password) {
        AccountLoginRequest request = new AccountLoginRequest(username, password);
        x.http().post(request, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse response) {
                UserAccounts.UserRecord record = UserAccounts.UserRecord.parse(response.data);
                if (record != null) {
                    listener.onLoginSuccess(response, record);
                } else {
                    showBackPanel();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof ApiErrors.ApiException) {
                    // API errors here show the localized network_error string rather than the
                    // server's message.
                    ViewUtils.sdkShowTips(mContext, ResUtil.getString("network_error", mContext));
                } else {
                    ViewUtils.sdkShowTips(mContext, "network anomaly");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Maps action codes to login paths: form login, Facebook as "2", Google as "1", or the
     * listener's guest login.
     */
    private void dispatchLogin(int action) {
        switch (action) {
            case ACTION_LOGIN:
                loginWithForm();
                break;
            case ACTION_FACEBOOK:
                loginWithThirdParty("2");
                break;
            case ACTION_GOOGLE:
                loginWithThirdParty("1");
                break;
            case ACTION_GUEST:
                listener.onGuestLogin();
                break;
        }
    }

    /**
     * Registration view: hides the login form, shows the registration form and the back control,
     * and the back control returns to showLoginPanel.
     */
    private void showRegisterPanel() {
        loginLayout.setVisibility(View.GONE);

        closeLayout.setVisibility(View.GONE);

        regLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the starting layout that setUiBeforeShow sets up.
     */
    private void showLoginPanel() {
        closeLayout.setVisibility(View.GONE);

        loginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);

        backLayout.setVisibility(View.GONE);
    }

    /**
     * Hides both forms and leaves only the back control. A tap on it runs showLoginPanel, which
     * brings back the login form.
     */
    private void showBackPanel() {
        closeLayout.setVisibility(View.GONE);

        loginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.GONE);

        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the listener after the base dismissal stops onClick from starting further
        // actions on this instance.
        listener = null;
    }
}
