/*
 * Drives the present claim end to end: a finished study run leads to the address form, the form
 * goes as JSON to a local server running in its own process, and the tests read back what that
 * server recorded. A good send shows the present panel and sets present_claimed; a bad email is
 * stopped in the app, and a refused send offers a retry.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.selnetix.android.managers.ContentManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The present request against the stand-in server from stubs/, started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentTest {
    private static Process server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // server can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server's single source file with the same Java installation as the tests; the
        // port is its only argument, and stderr joins stdout.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/present-server/PresentServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no test posts before it is listening;
        // the line itself is ignored.
        new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
        url = "http://localhost:" + port + "/";
        // Sets the present.url system property to the server's present path for the request to
        // use.
        System.setProperty("present.url", url + "present");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Fetches the server root, which returns what it has received so far; tests compare the whole
     * reply or search it with contains.
     */
    private static String received() throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The shown snackbar's text, or null.
     */
    private static TextView snackbar(Activity activity) {
        // Idles the main looper first so a snackbar posted by the click is in the view tree;
        // findViewById yields null when none shows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    private static Activity addressForm() throws Exception {
        // StudyTest.finish completes the run, and the congratulations action button swaps the
        // congratulations panel for the address form.
        Activity study = StudyTest.study();
        StudyTest.finish(study);
        study.findViewById(R.id.congratsActionBtn).performClick();
        assertTrue(StudyTest.shown(study, R.id.addressView));
        assertFalse(StudyTest.shown(study, R.id.congrats_scroll));
        return study;
    }

    private static void fill(Activity study, String name, String email) {
        ((EditText) study.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) study.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) study.findViewById(R.id.address1EditText)).setText("1 Temple Road");
        ((EditText) study.findViewById(R.id.address2EditText)).setText("Kathmandu");
        ((EditText) study.findViewById(R.id.address3EditText)).setText("Nepal");
    }

    @Test
    public void validFormIsSentAndThePresentIsOnTheWay() throws Exception {
        Activity study = addressForm();
        assertEquals("Name", App.text(study, R.id.nameText));
        assertEquals("Send", App.text(study, R.id.sendBtnTxt));
        fill(study, "Tenzin", "tenzin@Kathmandu-Mail.org");
        study.findViewById(R.id.sendBtn).performClick();
        // The send finishes off the main thread, so the test polls until the present panel shows.
        App.waitFor(() -> StudyTest.shown(study, R.id.present_scroll));
        assertFalse(StudyTest.shown(study, R.id.addressView));
        assertEquals("Your present is on the way!", App.text(study, R.id.presentHeader));
        assertTrue(ContentManager.sharedPreferences.getBoolean("present_claimed", false));
        assertTrue(received().contains(
                "{\"name\":\"Tenzin\",\"email\":\"tenzin@Kathmandu-Mail.org\",\"address\":\"1 Temple Road, Kathmandu, Nepal\"}"));

        // Restart keeps preferences, so the study screen reopens on the present panel instead of
        // congratulations.
        Activity again = App.open(App.restart(), R.id.studyQuestionsBtnTxt);
        assertTrue(StudyTest.shown(again, R.id.present_scroll));
        assertFalse(StudyTest.shown(again, R.id.congrats_scroll));

        Activity progress = App.open(App.open(again, R.id.homeBtn), R.id.progressBtnTxt);
        progress.findViewById(R.id.resetBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertTrue(ContentManager.sharedPreferences.getBoolean("reset_performed", false));
        Activity relearnt = App.open(App.open(progress, R.id.homeBtn), R.id.studyQuestionsBtnTxt);
        StudyTest.finish(relearnt);
        assertTrue(StudyTest.shown(relearnt, R.id.congrats_scroll));
        assertEquals("Congratulations!", App.text(relearnt, R.id.congratsHeader));
        // After a reset the run can be finished again, but the action button that led to the
        // address form stays invisible.
        assertEquals(View.INVISIBLE, relearnt.findViewById(R.id.congratsActionBtn).getVisibility());
    }

    @Test
    public void badEmailIsNotSentAndARefusedRequestCanBeRetried() throws Exception {
        Activity study = addressForm();
        String before = received();
        fill(study, "Dawa", "dawa.example.org");
        study.findViewById(R.id.sendBtn).performClick();
        assertEquals("Please enter a valid email address.", snackbar(study).getText().toString());
        // Waits 200 ms so that any request that did go out would have reached the server before
        // the unchanged check.
        Thread.sleep(200);
        assertEquals(before, received());

        // An empty name with a valid email passes the app's check, but the server refuses it,
        // which brings up the failure snackbar.
        fill(study, "", "dawa@example.org");
        study.findViewById(R.id.sendBtn).performClick();
        App.waitFor(() -> snackbar(study) != null
                && snackbar(study).getText().toString().equals("Sending failed, please try again."));
        assertFalse(StudyTest.shown(study, R.id.present_scroll));
        assertFalse(ContentManager.sharedPreferences.getBoolean("present_claimed", false));

        TextView retry = study.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Retry", retry.getText().toString());
        ((EditText) study.findViewById(R.id.nameEditText)).setText("Dawa");
        retry.performClick();
        App.waitFor(() -> StudyTest.shown(study, R.id.present_scroll));
        // The server recorded the refused request too, so both bodies appear in its reply.
        assertTrue(received().contains("{\"name\":\"\",\"email\":\"dawa@example.org\""));
        assertTrue(received().contains("{\"name\":\"Dawa\",\"email\":\"dawa@example.org\""));
    }
}
