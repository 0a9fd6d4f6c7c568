/*
 * Robolectric tests that drive the app's screens against a local poll server, started on the first
 * setUp and kept in a static field. setUp resets shared state before each test: the polls.url
 * property, the Firebase user, the storage grant and NetworkMonitor's listener list. Helpers play
 * the account picker and describe the next started activity as "ShortName flags". They also idle
 * the main looper in rounds until a condition holds, because Volley replies arrive from other
 * threads and are only delivered through it. Tests assert on texts, toasts, extras, percentages
 * and the shared PNG.
 */
package com.blogspot.velrelin.myopinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import network.NetworkMonitor;
import polls.PollServer;

@RunWith(RobolectricTestRunner.class)
public class MyOpinionTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Reused by later tests, so answers submitted to the server persist across tests in the same
     * run.
     */
    private static String pollServer;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        if (pollServer == null) {
            // Port 0 lets the system choose a free port, which is then read back from the bound
            // address.
            pollServer = "http://127.0.0.1:" + PollServer.start(0).getAddress().getPort();
        }
        // Reset every time because resultFailuresToastTheirMessages points it at its own server;
        // MyApplication reads it per request.
        System.setProperty("polls.url", pollServer);
        // Without this, a user signed in by an earlier test would make LoginActivity skip straight
        // to home.
        FirebaseAuth.getInstance().signOut();
        shadowOf(app).grantPermissions(STORAGE);
        // NetworkMonitor is a singleton that outlives each test, so listeners added by earlier
        // tests' screens would otherwise still be called.
        NetworkMonitor.getInstance().listeners.clear();
    }

    static LoginActivity launch() {
        // Uses the launcher's intent, so LoginActivity starts as the home screen would start it;
        // setup then creates, starts and resumes it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.blogspot.velrelin.myopinion");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Plays Google's account picker (no id: cancelled). */
    private String signIn(LoginActivity login, String id, String idToken) {
        login.findViewById(R.id.mSignIn).performClick();
        // The picker must have been started for a result with request code 234.
        assertEquals(234, shadowOf(login).getNextStartedActivityForResult().requestCode);
        // No id makes the picker answer a cancel (12501); an id with a null token passes Google
        // sign-in, but Firebase then finds no account for the token and fails.
        Intent data = new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, data);
        // A condition that is never true makes await simply idle five rounds, about 100 ms, so the
        // sign-in tasks can finish.
        await(() -> false, 5);
        // Null when sign-in started no activity, as after a cancel or failure.
        return started(login);
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // For example, an activity started with NEW_TASK and CLEAR_TASK gives ".HomeActivity
        // 268468224", and one with no flags gives "... 0".
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getFlags();
    }

    private void await(BooleanSupplier done, int rounds) {
        // Stops as soon as done holds; otherwise it gives up after rounds × 20 ms (250 rounds is
        // about 5 s) and leaves the caller's assertion to report the failure.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // Runs tasks posted to the main looper, such as Volley's delivered replies, which
            // Robolectric's main looper holds until idled.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);
        }
    }

    private ActivityController<ViewPollResultActivity> open(String pollId) {
        Intent intent = new Intent().putExtra("POLL_Q_ID", pollId).putExtra("POLL_E_DATE", "2027-01-31");
        return Robolectric.buildActivity(ViewPollResultActivity.class, intent).setup();
    }

    private ViewPollResultActivity shown(String pollId) {
        ViewPollResultActivity result = open(pollId).get();
        // The question text is only filled once the count reply has arrived, so a non-empty text
        // marks the screen as loaded.
        await(() -> result.questionText.length() > 0, 250);
        return result;
    }

    private ViewPollResultActivity assertToast(String expected) {
        // Always opens poll 1; which toast appears depends on the current polls.url server and the
        // connectivity state.
        ViewPollResultActivity result = open("1").get();
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 250);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        return result;
    }

    @Test
    public void loginScreenShowsVersionAndSignIn() {
        LoginActivity login = launch();
        assertEquals("Apps Version : 4.2.5", login.versionText.getText().toString());
        assertTrue(login.findViewById(R.id.mSignIn).isShown());
    }

    @Test
    public void signInOpensHomeAsNewTask() {
        // 0x10000000 + 0x8000 = 268468224, so home replaces the login task instead of stacking on
        // it.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(".HomeActivity " + flags, signIn(launch(), "alice", "token-a"));
        assertEquals("alice", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void failedSignInsToast() {
        LoginActivity login = launch();
        // The same login screen is used twice: first the picker is cancelled, then an account
        // arrives without a token; neither attempt may leave a Firebase user.
        assertNull(signIn(login, null, null));
        assertEquals("12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(signIn(login, "bob", null));
        assertEquals("Authentication Failed.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInUserSkipsLogin() {
        signIn(launch(), "carol", "token-c");
        // A second launch finds the user still in FirebaseAuth and opens home at once.
        assertTrue(started(launch()).startsWith(".HomeActivity "));
    }

    @Test
    public void homeListsPollsAndOpensTheTappedOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.mPollList);
        await(() -> list.getAdapter() != null, 250);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second poll; its extras must be id "2", its end date and the same
        // question the adapter shows.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SubmitPollActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2 2027-02-28 " + list.getAdapter().getItem(1), opened.getStringExtra("POLL_Q_ID") + " "
                + opened.getStringExtra("POLL_E_DATE") + " " + opened.getStringExtra("POLL_Q_TEXT"));
    }

    @Test
    public void submitSendsTheChoiceOrPromptsForOne() {
        signIn(launch(), "dave", "token-d");
        // The extra holds a backslash followed by "n", not a newline; the screen must turn it into
        // the platform line separator.
        Intent intent = new Intent().putExtra("POLL_Q_ID", "1").putExtra("POLL_Q_TEXT", "One\\ntwo");
        SubmitPollActivity poll = Robolectric.buildActivity(SubmitPollActivity.class, intent).setup().get();
        assertEquals("One" + System.lineSeparator() + "two", poll.pollQuestion);
        // Submitting with nothing chosen must only show the prompt toast, without opening the
        // progress dialog.
        poll.submitButton.performClick();
        assertEquals("विकल्प का चयन करें!", ShadowToast.getTextOfLatestToast());
        assertFalse(poll.progressDialog.isShowing());
        poll.findViewById(R.id.mOppB).performClick();
        poll.submitButton.performClick();
        assertTrue(poll.progressDialog.isShowing());
        await(() -> shadowOf(poll).peekNextStartedActivity() != null, 250);
        assertEquals(".ViewPollResultActivity 0", started(poll));
        // The server keeps answers across tests, so this No count of 1 for poll 1 holds only while
        // no other test answers poll 1 "N".
        assertEquals("1", shown("1").noCountText.getText().toString());
    }

    @Test
    public void resultShowsCountsAndPercentagesOfTheAnswersGiven() throws Exception {
        // Three distinct user ids answer poll 3 (two Y, one N); the server keeps one answer per
        // user, so a repeated id would replace an earlier answer.
        for (String answer : new String[]{"u1&p_answer=Y", "u2&p_answer=Y", "u3&p_answer=N"}) {
            URLConnection submit = new URL(pollServer + "/api/poll/submit_poll.php").openConnection();
            submit.setDoOutput(true);
            submit.getOutputStream().write(("p_id=3&user_id=" + answer).getBytes());
            // Reading the reply makes the connection actually send the buffered POST; closing the
            // stream then releases it.
            submit.getInputStream().close();
        }
        ViewPollResultActivity result = shown("3");
        assertEquals("Should schools start later? 2 1 0", result.questionText.getText() + " " + result.yesCountText.getText()
                + " " + result.noCountText.getText() + " " + result.otherCountText.getText());
        // Two of three answers: 2 / 3 × 100 = 66.67, and one of three gives 33.33, both within
        // 0.01.
        assertEquals(66.67f, result.yesPercent, 0.01f);
        assertEquals(33.33f, result.noPercent, 0.01f);
        // Poll 2 gets no answers in these tests, so 0 of 0 must show 0; a NaN would fail this
        // exact comparison.
        assertEquals(0f, shown("2").yesPercent, 0f);
    }

    @Test
    public void resultFailuresToastTheirMessages() throws Exception {
        // Pairs of server reply and expected toast, where the first three characters of a reply
        // are the HTTP status and the rest is the body; for example, "404-" answers 404 with body
        // "-".
        String[] cases = {"200[]", "Poll Details Failed!", "200[{\"poll_question\":\"Q\"}]", "Poll Details Failed! No value for y_count",
                "404-", "Poll Count Failed!Page Not Found!", "500-", "Poll Count Failed!Internal Server Error", "401-",
                "Poll Count Failed!Un-Authorized Access!", "403-", "Poll Count Failed!Not Permitted", "408-", "Poll Count Failed!Check Your Network!"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Kept in an array so the handler lambda can read the index that the loop below advances.
        int[] next = {0};
        server.createContext("/", exchange -> {
            String reply = cases[next[0]];
            // The declared length is that of the body alone: "200[]" sends status 200 with the
            // two-byte body "[]".
            exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), reply.length() - 3);
            exchange.getResponseBody().write(reply.substring(3).getBytes());
            exchange.close();
        });
        server.start();
        // Applies to this test only; the next setUp points polls.url back at the poll server.
        System.setProperty("polls.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // Steps by two, since an even index holds the reply and the next index its toast; each
        // case opens a fresh result screen.
        for (; next[0] < cases.length; next[0] += 2) {
            assertToast(cases[next[0] + 1]);
        }
    }

    @Test
    public void resultOfflineToastsAndLoadsWhenANetworkComes() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes NetworkMonitor's check report disconnected to the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ViewPollResultActivity result = assertToast("No Internet Connection");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The test itself calls onAvailable on each registered callback, which reaches
        // NetworkMonitor's listeners and should make the screen load the result.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(connectivity.getActiveNetwork()));
        // Fifty rounds with no early exit, about 1 s, give the reload time to arrive.
        await(() -> false, 50);
        assertEquals("Should the city plant more trees?", result.questionText.getText().toString());
    }

    @Test
    public void shareSendsAPngOfTheResult() throws Exception {
        ViewPollResultActivity result = shown("1");
        shadowOf(result).clickMenuItem(R.id.share_img);
        // The started activity is a chooser, so the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND + " image/* com.blogspot.velrelin.myopinion.provider",
                send.getAction() + " " + send.getType() + " " + uri.getAuthority());
        // The shared file is expected under the app's external Pictures directory, named after the
        // URI's last path segment.
        File file = new File(result.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        // Checks the first four bytes of the PNG signature; ISO-8859-1 maps each byte to one char,
        // so 0x89 survives unchanged.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(file.toPath()), 0, 4, "ISO-8859-1"));
    }

    @Test
    public void storageDeniedAfterRationaleToasts() {
        shadowOf(app).denyPermissions(STORAGE);
        // With storage denied and a rationale due, Dexter starts DexterActivity, which is built
        // here from the intent the app started.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        open("1");
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits up to 20 rounds for Dexter to ask for the permission.
        await(() -> shadowOf(dexter).getLastRequestedPermission() != null, 20);
        // -1 is PackageManager.PERMISSION_DENIED, answering the request as a refusing system
        // dialog would.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, new String[]{STORAGE}, new int[]{-1});
        await(() -> false, 5);
        assertEquals("Sharing the result needs the storage permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerIsLoadedAndDestroyed() {
        ActivityController<ViewPollResultActivity> controller = open("1");
        ViewGroup container = controller.get().findViewById(R.id.bannerAdContainerB);
        // The banner is the container's first child and becomes visible once loaded.
        assertTrue(container.getChildAt(0).isShown());
        // A second screen stays open so that destroying the first must remove only its own
        // listener, while the system callback, registered once per application context, stays at
        // one.
        open("1");
        controller.destroy();
        assertEquals(0, container.getChildCount());
        assertEquals(1, NetworkMonitor.getInstance().listeners.size());
        assertEquals(1, shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
    }
}
