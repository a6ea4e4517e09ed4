/*
 * Tests drive the Me tab's account screen and its three edit screens end to end against the
 * running server. Each test starts from the MyAccountActivity opened in openMyAccount and opens an
 * edit screen with click. It then types and submits with submit, and reads a rejection with
 * dialogText. On success, returnTo waits for the edit screen to finish and feeds its result back
 * to the account screen. Each check looks at both the server's stored account field and the row
 * text read by item, so a value that reaches only one side fails.
 */
package com.prinono.netcam.activity.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.HomeActivity;
import com.ys.module.item.YscocoItemRelativiLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab's account screens against the cloud-server stand-in (1024 / 1025, 1026 / 1027). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The logged-in account's name; emailGoesToTheServerWhenValid shows the server also holds it
     * as the account's starting email.
     */
    private static final String ACC = AppRunner.ACCOUNT;
    private AppRunner runner;
    private HomeActivity home;
    private MyAccountActivity account;

    @Before
    public void openMyAccount() throws Exception {
        // The steps build on each other: the runner is started, then logged in, then Home is
        // launched, so the account screen opens for a logged-in account.
        runner = new AppRunner().start(0);
        runner.logIn();
        home = (HomeActivity) runner.launch(4000);
        home.findViewById(R.id.tab_rb_3).performClick();
        // Lets the tab switch settle before rl_account, which belongs to that tab, is clicked.
        AppRunner.idle(100);
        home.findViewById(R.id.rl_account).performClick();
        account = (MyAccountActivity) runner.run(300);
    }

    @After
    public void stopServer() {
        // Runs after every test so the next @Before can start a fresh runner.
        runner.stop();
    }

    @Test
    public void myAccountShowsTheServersAccountInfo() throws Exception {
        // The account info arrives from the server asynchronously, so the test waits up to 5000 ms
        // for the nickname; once it is there, the other rows are read without waiting.
        AppRunner.waitFor(() -> "Demo".equals(item(R.id.rl_nickname)), 5000);
        assertEquals(ACC, item(R.id.rl_account_name));
        assertEquals(runner.server.state().accountField(ACC, "email"), item(R.id.rl_email));
        // No phone is bound at the start (the phone test sees an empty smsPhone), so the row shows
        // the NO_SET text.
        assertEquals(account.getString(R.string.NO_SET), item(R.id.rl_phone));
    }

    @Test
    public void nicknameGoesToTheServerAndBackToTheMeTab() throws Exception {
        EditNickNameActivity edit = (EditNickNameActivity) click(R.id.rl_nickname);
        assertEquals("Demo", text(edit, R.id.nickname));
        // A nickname of only spaces is rejected with the USER_NAME message, and the server's alias
        // stays "Demo".
        submit(edit, R.id.nickname, "  ");
        assertEquals(edit.getString(R.string.USER_NAME), dialogText());
        assertEquals("Demo", runner.server.state().accountField(ACC, "alias"));

        submit(edit, R.id.nickname, "Kitchen");
        // The finished screen's result is not delivered to the account screen on its own here;
        // returnTo hands it over so the row can update.
        returnTo(edit);
        assertEquals("Kitchen", runner.server.state().accountField(ACC, "alias"));
        assertEquals("Kitchen", item(R.id.rl_nickname));
        // Home's controller sits at the same index in controllers as Home does in reached; pausing
        // and resuming it makes Home re-read the nickname for tv_nickname.
        runner.controllers.get(runner.reached.indexOf(home)).pause().resume();
        assertEquals("Kitchen", text(home, R.id.tv_nickname));
    }

    @Test
    public void emailGoesToTheServerWhenValid() throws Exception {
        EditEmailActivity edit = (EditEmailActivity) click(R.id.rl_email);
        // The email screen's input field also has the id R.id.nickname.
        submit(edit, R.id.nickname, "not-an-address");
        assertEquals(edit.getString(R.string.EMAIL_2), dialogText());
        assertEquals(ACC, runner.server.state().accountField(ACC, "email"));

        submit(edit, R.id.nickname, "new@example.com");
        returnTo(edit);
        assertEquals("new@example.com", runner.server.state().accountField(ACC, "email"));
        assertEquals("new@example.com", item(R.id.rl_email));
    }

    @Test
    public void phoneIsBoundWithTheCodeSentToIt() throws Exception {
        EditBindPhoneActivity edit = (EditBindPhoneActivity) click(R.id.rl_phone);
        ((EditText) edit.findViewById(R.id.editPhone)).setText("13912345678");
        edit.findViewById(R.id.tvGetCode).performClick();
        // The code only exists once the server has handled the tvGetCode request, so the test
        // waits for it.
        AppRunner.waitFor(() -> runner.server.state().verificationCode("13912345678") != null, 5000);
        // Submits a code that cannot match: if the real code is "000000" it sends "111111",
        // otherwise it sends "000000".
        submit(edit, R.id.editCode, "000000".equals(code()) ? "111111" : "000000");
        // The rejection shows as a dialog after the server replies, so it is awaited rather than
        // read at once.
        AppRunner.waitFor(() -> dialogText() != null, 5000);
        assertEquals("", runner.server.state().accountField(ACC, "smsPhone"));

        submit(edit, R.id.editCode, code());
        returnTo(edit);
        assertEquals("13912345678", runner.server.state().accountField(ACC, "smsPhone"));
        assertEquals("13912345678", item(R.id.rl_phone));
    }

    /**
     * Null until the server has issued a code for this number.
     */
    private String code() {
        return runner.server.state().verificationCode("13912345678");
    }

    /**
     * Returns the screen the clicked row opened, as runner.run gives it.
     */
    private Activity click(int id) throws Exception {
        account.findViewById(id).performClick();
        return runner.run(300);
    }

    private void submit(Activity edit, int field, String value) throws InterruptedException {
        // Clearing the shadow's dialogs means dialogText sees only a dialog raised by this submit.
        ShadowDialog.reset();
        ((EditText) edit.findViewById(field)).setText(value);
        // The phone screen confirms with btn_bind; the nickname and email screens use btn_confirm.
        edit.findViewById(edit instanceof EditBindPhoneActivity ? R.id.btn_bind : R.id.btn_confirm).performClick();
        AppRunner.idle(100);
    }

    /** Waits for the edit screen to finish with the server's reply and hands its result back. */
    private void returnTo(Activity edit) throws InterruptedException {
        AppRunner.waitFor(edit::isFinishing, 5000);
        // started and reached are indexed together, so the Intent that opened this edit screen is
        // found at the screen's own index and serves as the request for receiveResult.
        Intent request = runner.started.get(runner.reached.indexOf(edit));
        shadowOf(account).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Reads the text shown on the right of an account row.
     */
    private String item(int id) {
        return ((YscocoItemRelativiLayout) account.findViewById(id)).getRightNoIconText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog exists or the latest one is hidden, so it can serve directly as
     * a waitFor condition.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.notify_msg)).getText().toString();
    }
}
