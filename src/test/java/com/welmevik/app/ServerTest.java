/*
 * Base for the screen tests. Before each test it copies users.tsv and vehicles.tsv from the stubs
 * folder into a new temporary folder, starts VehicleServer on that copy and replaces the default
 * HTTPS socket factory; after each test it stops the server. Tests change data only through that
 * copy, poll asynchronous results with waitFor, and preset or read the saved login email through
 * the app's shared preferences.
 */
package com.welmevik.app;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.Closeable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.VehicleServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the server stand-in of stubs/ on a copy of its data, at the ports that surefire's proxy settings name, and
 * trusts its certificate as a device would that had it installed. Robolectric's Conscrypt provider is off: on
 * some machines it breaks the JDK's own TLS, which the JVM's HttpsURLConnection uses here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    Path data;
    Closeable server;

    @Before
    public void startServer() throws Exception {
        data = folder.getRoot().toPath();
        for (String file : new String[]{"users.tsv", "vehicles.tsv"}) {
            Files.copy(Paths.get("stubs", file), data.resolve(file));
        }
        // The port comes from the http.proxyPort system property. Without it, Integer.getInteger
        // gives null, and unboxing that to int throws before any test runs.
        server = VehicleServer.start(Integer.getInteger("http.proxyPort"), data);
        // This sets the JVM-wide default for every HttpsURLConnection made afterwards, and it
        // stays in place after stopServer.
        HttpsURLConnection.setDefaultSSLSocketFactory(VehicleServer.tls(data).getSocketFactory());
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Lets the server answer and the main looper deliver, until value gives something other than null or false. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 500 rounds with at least 20 ms of sleep each let a wait run for about ten seconds or
        // more before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Both null and Boolean.FALSE mean not ready, so a supplier can be a plain condition
            // or can return the very value it waited for.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    void rememberLogin() {
        app.getSharedPreferences(Config.SHARED_PREF_NAME, 0).edit().putString(Config.EMAIL_SHARED_PREF, "asha@welmevik.example").commit();
    }

    String storedEmail() {
        return app.getSharedPreferences(Config.SHARED_PREF_NAME, 0).getString(Config.EMAIL_SHARED_PREF, "");
    }

    /** The search screen as the app opens it: a remembered login sends the launcher activity there. */
    Search_data_Activity openSearch() {
        rememberLogin();
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        // Seeing the remembered email, the login activity starts search during setup, and search
        // is then built from that same started intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(Search_data_Activity.class, next).setup().get();
    }
}
