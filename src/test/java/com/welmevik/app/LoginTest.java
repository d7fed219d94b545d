/*
 * Drives the login screen against the local server that ServerTest starts. The tests check what
 * the launcher opens, and that empty fields are refused before anything is sent. They check that a
 * right password stores the email and moves to search, that a wrong one changes nothing, and that
 * a stored email skips the form. Outcomes that depend on the server's reply are polled with
 * waitFor, because a click only starts the request.
 */
package com.welmevik.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {
    /**
     * Builds and sets up a fresh login activity, fills both fields and clicks the button, then
     * returns at once without waiting for any reply.
     */
    private Login_Activity logIn(String email, String password) {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_login)).setText(email);
        ((EditText) login.findViewById(R.id.pasword_login)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starts whichever activity class the launcher intent names, so this fails if the launcher
        // entry points at any screen other than login.
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(start instanceof Login_Activity);
        assertTrue(start.findViewById(R.id.email_login) instanceof EditText);
        assertTrue(start.findViewById(R.id.pasword_login) instanceof EditText);
        assertEquals("Login", ((Button) start.findViewById(R.id.login_btn)).getText().toString());
    }

    @Test
    public void emptyFieldsAreRefusedAndNothingIsSent() throws Exception {
        Login_Activity login = logIn("", "secret123");
        assertEquals("Please enter email", ((EditText) login.findViewById(R.id.email_login)).getError().toString());
        login = logIn("asha@welmevik.example", "");
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.pasword_login)).getError().toString());
        // Gives a request time to come back and drains the main looper, so that a toast or started
        // activity from a request that should never have been sent would show up in the asserts
        // below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresTheEmailAndOpensSearch() throws Exception {
        Login_Activity login = logIn("asha@welmevik.example", "secret123");
        // Waits on the started activity rather than the toast, so by the time the later asserts
        // run, the whole success path has already run.
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(Search_data_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Login Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals("asha@welmevik.example", storedEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        Login_Activity login = logIn("asha@welmevik.example", "wrong");
        assertEquals("Invalid username or password", waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The empty string is what storedEmail returns when nothing was saved, so this shows a
        // failed login wrote no email.
        assertEquals("", storedEmail());
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedEmailGoesStraightToSearch() {
        // No click happens here: the remembered email alone must make the login screen start
        // search and finish itself during setup.
        rememberLogin();
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertEquals(Search_data_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
