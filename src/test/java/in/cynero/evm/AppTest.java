package in.cynero.evm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import in.cynero.evm.data.Util;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Process server;
    private File serverLog;
    private int port;

    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Before
    public void startStandIn() throws Exception {
        port = freePort();
        serverLog = File.createTempFile("evm-server", ".log");
        serverLog.deleteOnExit();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/EvmServer.java", "" + port)
                .redirectErrorStream(true).redirectOutput(serverLog).start();
        proxyTo(port);
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("stand-in did not start", System.currentTimeMillis() < end && server.isAlive());
            }
        }
    }

    @After
    public void stopStandIn() {
        server.destroy();
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    // runs the main looper until the condition holds; AsyncTask backgrounds run on real threads
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static <T extends Activity> T start(Class<T> screen, String eventName) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("name", eventName)).setup().get();
    }

    static String ask(String url, String... params) {
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < params.length; i += 2)
            data.put(params[i], params[i + 1]);
        return Util.getStringFromURL(url, data);
    }

    static String onEvent(String eventName, String tzid) throws Exception {
        JSONArray users = new JSONArray(ask("http://events.example/mobile/getuserslist", "eventname", eventName));
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("userid").equals(tzid))
                return users.getJSONObject(i).getString("onevent");
        return null;
    }

    static Update schedule() {
        return Robolectric.buildActivity(Update.class,
                new Intent().putExtra("id", 1).putExtra("name", "Robo Wars")).setup().get();
    }

    static Update loadedSchedule() throws InterruptedException {
        Update update = schedule();
        waitUntil(() -> text(update.findViewById(R.id.date)).equals("Day 1"));
        return update;
    }

    static ListView loadedList(Activity activity, int id) throws InterruptedException {
        ListView list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void eventsListOpensTheSchedule() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = loadedList(main, R.id.listEvent);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Code Sprint", text(row.findViewById(R.id.eventName)));
        row.findViewById(R.id.buttonUpdate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Update.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        assertEquals("Code Sprint", next.getStringExtra("name"));
    }

    @Test
    public void scheduleShowsEachRoundAndStoresTheEdit() throws Exception {
        Update update = loadedSchedule();
        ((Spinner) update.findViewById(R.id.round)).setSelection(1);
        waitUntil(() -> text(update.findViewById(R.id.date)).equals("Day 2"));
        assertEquals("B202", text(update.findViewById(R.id.room)));
        Spinner place = update.findViewById(R.id.place_id);
        assertEquals("Lab Complex", place.getSelectedItem());

        type(update, R.id.date, "Day 4");
        type(update, R.id.room, "C303");
        type(update, R.id.duration, "30");
        TimePicker time = update.findViewById(R.id.time);
        time.setHour(9);
        time.setMinute(5);
        place.setSelection(2);
        update.findViewById(R.id.update).performClick();
        waitForToast("Sent Notifications success");

        String stored = ask("http://fest-portal.example/fest15/evm/evmmobile/getindievent", "id", "1");
        for (String value : new String[] {"\"day\":\"Day 4\"", "\"room\":\"C303\"", "\"duration\":\"30\"",
                "\"time\":\"09:05:00\"", "\"place_name\":[\"Main Auditorium\", \"Open Air Theatre\"]"})
            assertTrue(stored, stored.contains(value));
        assertTrue(new String(Files.readAllBytes(serverLog.toPath())).contains("notification sent: {\"message\""));
    }

    @Test
    public void participantsAreMarkedPresent() throws Exception {
        UserActivity users = start(UserActivity.class, "Robo Wars");
        ListView list = loadedList(users, R.id.listUser);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBoxOnEvent)).isChecked());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("TZ1002", text(row.findViewById(R.id.userId)));
        CheckBox present = row.findViewById(R.id.checkBoxOnEvent);
        assertFalse(present.isChecked());
        proxyTo(freePort()); // a first try that can't reach the server must leave nothing to send again
        users.findViewById(R.id.update).performClick();
        waitForToast("Update Failed");
        proxyTo(port);
        present.performClick();
        users.findViewById(R.id.update).performClick();
        waitForToast("Update Success");
        assertEquals("1", onEvent("Robo Wars", "TZ1002"));
        assertEquals("1", onEvent("Robo Wars", "TZ1001"));
    }

    @Test
    public void searchFindsRegisteredTzIdsOnly() throws Exception {
        UserActivity users = start(UserActivity.class, "Robo Wars");
        loadedList(users, R.id.listUser);
        type(users, R.id.editTextTZID, "TZ1003");
        users.findViewById(R.id.buttonSearch).performClick();
        assertEquals("YEAH!!!", ShadowToast.getTextOfLatestToast());
        type(users, R.id.editTextTZID, "TZ1004");
        users.findViewById(R.id.buttonSearch).performClick();
        assertEquals("NOPE :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerAddsTheParticipant() throws Exception {
        Register register = start(Register.class, "Robo Wars");
        type(register, R.id.editTextTZID, "TZ1004");
        register.findViewById(R.id.buttonRegister).performClick();
        waitForToast("Registered");
        assertEquals("0", onEvent("Robo Wars", "TZ1004"));
        register.findViewById(R.id.buttonRegister).performClick(); // now refused: already registered
        waitForToast("Register Failed");
    }

    @Test
    public void leaderboardShowsStoredWinnersAndAsksToConfirm() throws Exception {
        LeaderboardActivity board = start(LeaderboardActivity.class, "Robo Wars");
        LinearLayout winners = board.findViewById(R.id.linearLayoutWinners);
        waitUntil(() -> winners.getChildCount() == 2 && !text(winners.getChildAt(0).findViewById(R.id.editTextTzId)).isEmpty());
        assertEquals(Set.of("TZ1001", "TZ1002"), Set.of(text(winners.getChildAt(0).findViewById(R.id.editTextTzId)),
                text(winners.getChildAt(1).findViewById(R.id.editTextTzId))));
        ((Spinner) board.findViewById(R.id.spinnerNumberOfWinners)).setSelection(2);
        waitUntil(() -> winners.getChildCount() == 3);
        View third = winners.getChildAt(2);
        ((EditText) third.findViewById(R.id.editTextTzId)).setText("TZ1003");
        ((Spinner) third.findViewById(R.id.spinnerPosition)).setSelection(2);
        board.findViewById(R.id.buttonUpdate).performClick();
        waitUntil(() -> shadowOf(board).peekNextStartedActivity() != null);
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(LeaderboardConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[] {"1. Asha Rao", "2. Vikram Nair", "3. Meera Iyer"},
                next.getStringArrayExtra("names"));
        assertEquals("Robo Wars", next.getStringExtra("name"));

        // an empty stored leaderboard, loaded after the first layout as over a network, keeps one input row
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LeaderboardActivity empty = start(LeaderboardActivity.class, "Code Sprint");
        held.forEach(Runnable::run);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((LinearLayout) empty.findViewById(R.id.linearLayoutWinners)).getChildCount());
    }

    @Test
    public void confirmStoresTheLeaderboardAndReturnsToEvents() throws Exception {
        Intent intent = new Intent().putExtra("name", "Robo Wars").putExtra("names", new String[] {"1. Meera Iyer"})
                .putExtra("postdata", "[{\"tzid\":\"TZ1003\",\"rank\":\"1\"}]");
        LeaderboardConfirmationActivity confirm =
                Robolectric.buildActivity(LeaderboardConfirmationActivity.class, intent).setup().get();
        assertEquals(1, ((ListView) confirm.findViewById(R.id.listViewLeaderboard)).getAdapter().getCount());
        confirm.findViewById(R.id.buttonConfirm).performClick();
        waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("{\"leaderboard\":[{\"tzid\":\"TZ1003\",\"rank\":1}]}",
                ask("http://fest.example/mobile/getleaderboard", "eventname", "Robo Wars"));
    }

    @Test
    public void emptyTzIdIsRefused() throws Exception {
        UserActivity users = start(UserActivity.class, "Robo Wars");
        loadedList(users, R.id.listUser);
        users.findViewById(R.id.buttonSearch).performClick();
        assertEquals("NOPE :(", ShadowToast.getTextOfLatestToast());
        Register register = start(Register.class, "Robo Wars");
        register.findViewById(R.id.buttonRegister).performClick();
        assertEquals("Enter a TZ ID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerFailsUpdates() throws Exception {
        Update update = loadedSchedule();
        server.destroy();
        server.waitFor();
        update.findViewById(R.id.update).performClick();
        waitForToast("Update Failed");
        update.new UpdateTaskMain().execute("{}");
        waitForToast("Sending Notifications Failed");
        Update unfetched = schedule();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        unfetched.findViewById(R.id.update).performClick(); // no rounds were fetched
        assertEquals("Update Failed", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, loadedList(main, R.id.listEvent).getAdapter().getCount());
        assertEquals("Fetching Events Failed", ShadowToast.getTextOfLatestToast());

        UserActivity users = start(UserActivity.class, "Robo Wars");
        loadedList(users, R.id.listUser);
        users.findViewById(R.id.update).performClick();
        waitForToast("Update Failed");
    }
}
