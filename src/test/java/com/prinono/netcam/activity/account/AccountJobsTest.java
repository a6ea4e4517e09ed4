/*
 * Runs the logged-out account jobs against the stub server as one ordered story inside a single
 * test. Each step starts from the screen and server state the previous step left. The story moves
 * by clicking views and polling with until, which steps the app's looper and destroys finished
 * screens. The input rules and the saved-account records are checked in separate tests that need
 * no server link.
 */
package com.prinono.netcam.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prinono.netcam.AppRunner;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.GuideActivity;
import com.prinono.netcam.activity.SplashActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.HLPermDialog;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.Config;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.liteOrm.util.AccountRecordServiceImp;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.ys.module.util.app.ActivityCollectorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The logged-out jobs from the launcher: start, consent, register (e-mail, and phone in area CN),
 * log in, saved accounts, log out, reset the password, choose the region. The server link's
 * singletons keep the first test's Application, so the jobs run as one story in the first test
 * (names sort it first) and the rules follow without the link.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    /**
     * The e-mail sign-up account, reused by log-in, log-out, saved accounts and the e-mail reset.
     */
    private static final String EMAIL = "new@example.com";
    /**
     * The phone account made after the area is switched to CN.
     */
    private static final String PHONE = "13900139000";

    private AppRunner runner;

    @Before
    public void startServer() throws Exception {
        runner = new AppRunner().start(0);
    }

    @After
    public void stopServer() {
        runner.stop();
    }

    @Test
    public void jobsFromTheLauncher() throws Exception {
        // Each step leaves the screen and state the next one needs, so the order cannot change;
        // for example, registerByPhone expects the CN area that chooseRegion sets.
        GuideActivity guide = startLoggedOut();
        acceptConsent(guide);
        LoginActivity login = registerByEmail(guide);
        logIn(login);
        logOut();
        login = pickSavedAccount();
        resetByEmailLink(login);
        chooseRegion(login);
        registerByPhone(login);
        resetByPhoneCode();
    }

    /** A1: logged out, Splash leads to the guide and finishes. */
    private GuideActivity startLoggedOut() throws Exception {
        // 1.5 s lets the splash hand off: the first reached screen is the splash and the last is
        // the guide.
        runner.launch(1500);
        assertTrue(runner.reached.get(0) instanceof SplashActivity);
        assertTrue(runner.reached.get(0).isFinishing());
        return (GuideActivity) runner.last();
    }

    /** A2: the consent names its pages as links; OK is kept, so the next start asks no more. */
    private void acceptConsent(GuideActivity guide) throws Exception {
        // The consent dialog shows on this first guide start; logOut later checks that it stays
        // hidden after a restart.
        HLPermDialog consent = (HLPermDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView msg = consent.findViewById(R.id.tvMsg);
        Spanned text = (Spanned) msg.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorting the spans by start offset makes links[0] the first link in the text.
        Arrays.sort(links, (x, y) -> text.getSpanStart(x) - text.getSpanStart(y));
        links[0].onClick(msg);
        links[1].onClick(msg);
        runner.run(300);
        Set<String> pages = new HashSet<>();
        // The two clicks each opened a web page, the last two reached screens; as a set, their
        // URLs must be the agreement and privacy pages in either order.
        for (Activity a : runner.reached.subList(runner.reached.size() - 2, runner.reached.size())) {
            assertTrue(a instanceof WebViewActivity);
            pages.add(a.getIntent().getStringExtra("web_url"));
        }
        assertEquals(new HashSet<>(Arrays.asList(OEMConf.showTreayUrl(), OEMConf.showPrivacyUrl())), pages);
        consent.findViewById(R.id.tvOk).performClick();
        // OK closes the dialog and leaves the guide open.
        assertFalse(consent.isShowing());
        assertFalse(guide.isFinishing());
    }

    /** A5: e-mail, password and agreement, then the code the server sent (a wrong one first, then by SMS). */
    private LoginActivity registerByEmail(GuideActivity guide) throws Exception {
        guide.findViewById(R.id.btn_guide_register).performClick();
        RegisterEmailActivity email = until(RegisterEmailActivity.class);
        setText(email, R.id.editEmail, EMAIL);
        setText(email, R.id.editPwd, "secret12");
        email.findViewById(R.id.btnOk).performClick();
        // With the agreement box unticked, OK is refused with this notice.
        assertEquals(email.getString(R.string.register_tips16), notice());
        ((CheckBox) email.findViewById(R.id.cbx)).setChecked(true);
        email.findViewById(R.id.btnOk).performClick();
        RegisterCodeActivity codeScreen = until(RegisterCodeActivity.class);
        // The stub server records the code it issued; waitForCode polls until it is there.
        String code = waitForCode(EMAIL);

        // A different six-digit code: the next number modulo a million, zero-padded, so 123456
        // gives 123457 and 999999 gives 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        setText(codeScreen, R.id.editCode, wrong);
        codeScreen.findViewById(R.id.btnOk).performClick();
        until(() -> notice() != null && notice().contains("wrong code"));
        // Closing the wrong-code notice must leave the code screen open for another try.
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        assertFalse(codeScreen.isFinishing());

        // The right code arrives as an incoming SMS, and the app fills it into the code field.
        runner.app.sendBroadcast(sms("Your verification code is " + code + ", valid for 10 minutes."));
        runner.run(200);
        assertEquals(code, text(codeScreen, R.id.editCode));
        codeScreen.findViewById(R.id.btnOk).performClick();
        LoginActivity login = until(LoginActivity.class);
        // The new account holds no cameras, and the server stored its e-mail.
        assertTrue(runner.server.state().boundCids(EMAIL).isEmpty());
        assertEquals(EMAIL, runner.server.state().accountField(EMAIL, "email"));
        return login;
    }

    /** A3: an empty account is refused; the eye shows the password; the account and password lead home. */
    private void logIn(LoginActivity login) throws Exception {
        // An empty account with a password typed is refused with the account error.
        setText(login, R.id.editAcc, "");
        setText(login, R.id.editPwd, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.ACCOUNT_ERR), notice());
        ShadowDialog.getLatestDialog().dismiss();

        EditText pwd = login.findViewById(R.id.editPwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye icon turns off the hidden-password transformation.
        login.findViewById(R.id.iv_loginPass).performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        setText(login, R.id.editAcc, EMAIL);
        login.findViewById(R.id.btn_login).performClick();
        until(HomeActivity.class);
        assertTrue(runner.server.state().hasSession(EMAIL));
        // The saved-account list leads with this account, while the typed password must be absent
        // from the settings file.
        assertEquals(EMAIL, AccountRecordServiceImp.getInstance().findAll().get(0).account);
        assertFalse(settings().containsValue("secret12"));
    }

    /** A8 (session side): log out ends the server session; the next start leads to the guide, without consent. */
    private void logOut() throws Exception {
        // Session of the live link, checked against the server before and after log-out.
        String session = AppConnector.getInstance().getSession();
        assertTrue(runner.server.state().isLive(session));
        MyApp.logout(runner.last());
        // Log-out ends the server session in the background, so poll until the server drops it.
        until(() -> !runner.server.state().isLive(session));
        assertTrue(PreferenceUtil.getIsLogout(runner.app));
        restart();
        assertTrue(runner.last() instanceof GuideActivity);
        // The consent accepted earlier is not asked for again after the restart.
        assertFalse(ShadowDialog.getLatestDialog() instanceof HLPermDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A3: the saved accounts fill in account and password. */
    private LoginActivity pickSavedAccount() throws Exception {
        runner.last().findViewById(R.id.btn_guide_login).performClick();
        LoginActivity login = until(LoginActivity.class);
        // Clearing the field first shows that the history choice fills it, not leftover text.
        setText(login, R.id.editAcc, "");
        login.findViewById(R.id.iv_history).performClick();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // Only one account has logged in so far, so it is the first item.
        assertEquals(EMAIL, shadowOf(saved).getItems()[0].toString());
        shadowOf(saved).clickOnItem(0);
        assertEquals(EMAIL, text(login, R.id.editAcc));
        assertEquals("secret12", text(login, R.id.editPwd));
        return login;
    }

    /** A6 outside area CN: the server mails a reset link to the account's address. */
    private void resetByEmailLink(LoginActivity login) throws Exception {
        login.findViewById(R.id.tv_forget).performClick();
        ForgetPswdActivity forget = until(ForgetPswdActivity.class);
        // The forget screen opens with the account already typed.
        assertEquals(EMAIL, text(forget, R.id.editAcc));
        forget.findViewById(R.id.btnSubmit).performClick();
        // Outside area CN, submitting leads to the e-mail result panel, which names the address.
        until(() -> forget.findViewById(R.id.layEmailResult).isShown());
        assertTrue(text(forget, R.id.tvEmailResult).contains(EMAIL));
        forget.findViewById(R.id.btnEmailResult).performClick();
        // The result button finishes the forget screen.
        assertTrue(forget.isFinishing());
    }

    /** A7: choosing China moves the link to the area's server. */
    private void chooseRegion(LoginActivity login) throws Exception {
        // Before the choice, the link uses the ADDR_HW server.
        assertEquals(Config.ADDR_HW, AppConnector.getInstance().getServerAddress());
        login.findViewById(R.id.lay_country).performClick();
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        // The list shows country names in the default locale, so China's display name finds its
        // row.
        String china = new Locale("", "CN").getDisplayCountry();
        shadowOf(areas).clickOnItem(Arrays.asList(shadowOf(areas).getItems()).indexOf(china));
        assertEquals("CN", PreferenceUtil.getAreaCode());
        assertTrue(text(login, R.id.tv_country_code).contains(china));
        // The switch reconnects in the background; wait until the link is on Config.ADDR and
        // connected.
        until(() -> Config.ADDR.equals(AppConnector.getInstance().getServerAddress())
                && AppConnector.getInstance().isServerConnected());
    }

    /** A5 in area CN: phone number, password twice (a mismatch first), the code. */
    private void registerByPhone(LoginActivity login) throws Exception {
        login.findViewById(R.id.btn_regist).performClick();
        RegisterEmailActivity email = until(RegisterEmailActivity.class);
        email.findViewById(R.id.register_by_mobile).performClick();
        RegisterAccActivity acc = until(RegisterAccActivity.class);
        setText(acc, R.id.ediAcc, PHONE);
        acc.findViewById(R.id.tv_agree).performClick();
        acc.findViewById(R.id.btnOk).performClick();
        RegisterPwdActivity pwd = until(RegisterPwdActivity.class);
        setText(pwd, R.id.editPwd, "phone123");
        // The second password differs in its last digit, which gives the mismatch notice below.
        setText(pwd, R.id.editPwdAgain, "phone124");
        pwd.findViewById(R.id.btnOk).performClick();
        assertEquals(pwd.getString(R.string.account_password_differ), notice());
        ShadowDialog.getLatestDialog().dismiss();
        setText(pwd, R.id.editPwdAgain, "phone123");
        pwd.findViewById(R.id.btnOk).performClick();
        RegisterCodeActivity codeScreen = until(RegisterCodeActivity.class);
        // This time the code is typed straight from the server's record, with no SMS.
        setText(codeScreen, R.id.editCode, waitForCode(PHONE));
        codeScreen.findViewById(R.id.btnOk).performClick();
        until(LoginActivity.class);
        // The server stored the number and the CN area chosen before.
        assertEquals(PHONE, runner.server.state().accountField(PHONE, "smsPhone"));
        assertEquals("CN", runner.server.state().accountField(PHONE, "countryCode"));
    }

    /** A6 in area CN: a code to the phone and a new password log the account in and lead home. */
    private void resetByPhoneCode() throws Exception {
        runner.last().findViewById(R.id.tv_forget).performClick();
        ForgetPswdActivity forget = until(ForgetPswdActivity.class);
        // In area CN, the forget screen shows the code fields instead of the e-mail flow.
        assertTrue(forget.findViewById(R.id.layCode).isShown());
        setText(forget, R.id.editAcc, PHONE);
        forget.findViewById(R.id.tvGetCode).performClick();
        // tvGetCode asked the server for a code; it is read back once issued.
        setText(forget, R.id.editCode, waitForCode(PHONE));
        setText(forget, R.id.editPwd, "phone999");
        forget.findViewById(R.id.btnSubmit).performClick();
        until(HomeActivity.class);
        assertTrue(runner.server.state().hasSession(PHONE));
        // The reset logs in directly: the session is live, the phone is the saved login account,
        // the logged-out flag is cleared, and the new password is absent from settings.
        assertEquals(PHONE, PreferenceUtil.getLoginAccount(runner.app));
        assertFalse(PreferenceUtil.getIsLogout(runner.app));
        assertFalse(settings().containsValue("phone999"));
    }

    /** The app's settings file, where the typed password must not be kept. */
    private Map<String, ?> settings() {
        // Only the app_settings preference file is read here.
        return runner.app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void rulesOfAccountsAndPasswords() {
        // Cases: a dotted address passes while a@b and empty fail; an 11-digit number passes while
        // a 10-digit one starting with 2 and a 12-digit one fail; lengths 6 and 12 pass while 5
        // and 13 fail.
        assertTrue(StringUtils.isEmail("a.b-c@mail.example.com"));
        assertFalse(StringUtils.isEmail("a@b"));
        assertFalse(StringUtils.isEmail(""));
        assertTrue(StringUtils.isPhoneNumber("13900139000"));
        assertFalse(StringUtils.isPhoneNumber("2390013900"));
        assertFalse(StringUtils.isPhoneNumber("139001390001"));
        assertTrue(StringUtils.isLength6To12("123456"));
        assertTrue(StringUtils.isLength6To12("123456789012"));
        assertFalse(StringUtils.isLength6To12("12345"));
        assertFalse(StringUtils.isLength6To12("1234567890123"));
    }

    @Test
    public void savedAccountsKeepOneRecordPerAccountAndOnlyAppliedOnes() {
        // onAccountSubmit stages an account, and apply() stores what is staged.
        AccountRecordManager records = AccountRecordManager.getInstance();
        records.onAccountSubmit("a@example.com", "first1");
        records.apply();
        records.onAccountSubmit("a@example.com", "second2");
        records.apply();
        // b is staged and then replaced by c before apply, so b is never stored.
        records.onAccountSubmit("b@example.com", "refused");
        records.onAccountSubmit("c@example.com", "third3");
        records.apply();
        AccountRecordServiceImp saved = AccountRecordServiceImp.getInstance();
        // Two applied submits of a leave one record, holding the later password.
        assertEquals(1, saved.findForEntity("account", new String[]{"a@example.com"}).size());
        assertEquals("second2", saved.findForEntity("account", new String[]{"a@example.com"}).get(0).password);
        assertTrue(saved.findForEntity("account", new String[]{"b@example.com"}).isEmpty());
        // c, applied last, comes first in findAll.
        assertEquals("c@example.com", saved.findAll().get(0).account);
    }

    // ---- helpers ----

    /** Ends every screen and starts the app from its launcher again. */
    private void restart() throws Exception {
        // Live screens are finished and taken through pause, stop and destroy; already destroyed
        // ones are skipped.
        for (ActivityController<? extends Activity> c : runner.controllers) {
            if (!c.get().isDestroyed()) {
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        // The app's own screen list is cleared too, so no screen from before stays in it.
        ActivityCollectorUtils.finishAll();
        runner.launch(1500);
    }

    private <T extends Activity> T until(Class<T> cls) throws Exception {
        // Polls until the newest reached screen is of that class, then returns it cast.
        until(() -> cls.isInstance(runner.last()));
        return cls.cast(runner.last());
    }

    private void until(BooleanSupplier condition) throws Exception {
        // 15 s of wall-clock time, stepping the app 100 ms per round; on timeout, the message
        // names the current screen.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; at " + runner.last());
            }
            runner.run(100);
            // as the system does, finished screens go
            for (ActivityController<? extends Activity> c : runner.controllers) {
                // Screens that are finishing but not yet destroyed are taken down here, so their
                // teardown runs.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        }
    }

    private String waitForCode(String target) throws Exception {
        // Polls the server's record for that account until a code exists, then reads it again to
        // return it.
        until(() -> runner.server.state().verificationCode(target) != null);
        return runner.server.state().verificationCode(target);
    }

    /** The message of the newest dialog, null when none shows. */
    private static String notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, a dismissed one, or one without notify_msg all give null.
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.notify_msg);
        return msg == null ? null : msg.getText().toString();
    }

    private static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An incoming SMS (GSM SMS-DELIVER from 1234, 7-bit text), as the phone broadcasts it. */
    private static Intent sms(String text) {
        // The fixed header is followed by one count byte, holding the number of characters, and
        // then the text packed at 7 bits per character.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x00, 0x52, 0x10, (byte) 0x91, 0x21, 0x01, 0x00, 0x00};
        // The packed length rounds up: 3 characters need 21 bits, and (21 + 7) / 8 = 3 bytes.
        byte[] pdu = Arrays.copyOf(head, head.length + 1 + (text.length() * 7 + 7) / 8);
        pdu[head.length] = (byte) text.length();
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i*7 of the packed text; for example, i = 2 starts at bit
            // 14, which is byte 1, offset 6.
            int bit = i * 7;
            int at = head.length + 1 + bit / 8;
            // The low bits go into this byte; the byte cast drops whatever shifts past bit 7.
            pdu[at] |= (byte) (text.charAt(i) << (bit % 8));
            // At offsets 0 and 1 all 7 bits fit. At offsets 2 to 7 the high bits spill into the
            // next byte: at offset 6, 2 bits stay and a right shift of 2 moves the other 5 on.
            if (bit % 8 > 1) {
                pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        // Sent as the platform's SMS-received broadcast, with the one-PDU array and the 3gpp
        // format extra.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu})
                .putExtra("format", "3gpp");
    }
}
