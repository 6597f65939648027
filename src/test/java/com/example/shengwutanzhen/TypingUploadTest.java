/*
 * Robolectric tests that type by sending touch events to IKeyboardView, then check what
 * MainActivity and RandomActivity show, start and upload. A DataServer is started once for the
 * class on a free local port, its URL set as the system property server, and its records read back
 * from a temporary folder as JSON lines. Each key press advances Robolectric's clock by fixed
 * amounts, so recorded timings are known exactly, and the 60-second limit is crossed by advancing
 * the clock further.
 */
package com.example.shengwutanzhen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubs.DataServer;

/** Jobs 6, 7, 9, 10 and 11: typing on the app's keyboard and uploading to the stand-in server. */
// The app's System.currentTimeMillis() follows Robolectric's clock only in instrumented packages.
@Config(instrumentedPackages = "com.example.shengwutanzhen")
@RunWith(RobolectricTestRunner.class)
public class TypingUploadTest {
    private static Path folder;

    @BeforeClass
    public static void startServer() throws IOException {
        // A fresh temporary folder, so lines from earlier runs are never counted.
        folder = Files.createTempDirectory("records");
        // The port comes from binding port 0 and reading back the number the system picked.
        int port = freePort();
        // main returns once the server has started, leaving it serving while the tests run.
        DataServer.main(new String[] {String.valueOf(port), folder.toString()});
        System.setProperty("server", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void forgetServer() {
        System.clearProperty("server");
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * path is api or random; no file yet means nothing was stored, so an empty list comes back
     * instead of an error.
     */
    private static List<String> records(String path) throws IOException {
        Path file = folder.resolve(path + ".jsonl");
        return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : Collections.emptyList();
    }

    /**
     * The three extras ConfirmActivity forwards, used to start both typing screens.
     */
    private static Intent extras() {
        return new Intent().putExtra("uuid", "u-42").putExtra("gesture", "站立").putExtra("gesture_phone", "单手");
    }

    /** Presses each character's key with a touch at the key's centre, 80 ms down, 120 ms apart. */
    private static void type(IKeyboardView keyboardView, String text) {
        // '\b' stands for the delete key; any other character is found by its own char code.
        for (char c : text.toCharArray()) {
            press(keyboardView, c == '\b' ? Keyboard.KEYCODE_DELETE : c);
        }
    }

    private static void press(IKeyboardView keyboardView, int code) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // Matches on a key's first code and presses the first such key in layout order.
            if (key.codes[0] == code) {
                // Key positions are relative to the padded content area, so padding is added: a
                // key at x 0 and width 100 with left padding 8 is pressed at x 58.
                float x = key.x + key.width / 2f + keyboardView.getPaddingLeft();
                float y = key.y + key.height / 2f + keyboardView.getPaddingTop();
                // The ACTION_UP reuses down as its down time, so both events belong to one
                // gesture.
                long down = SystemClock.uptimeMillis();
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                // 80 ms held, then 120 ms to the next press: these give the 80 and 120 the upload
                // test reads from gapList.
                ShadowSystemClock.advanceBy(Duration.ofMillis(80));
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                ShadowSystemClock.advanceBy(Duration.ofMillis(120));
                // Runs anything the press posted before the next key is pressed.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no key " + code);
    }

    /** Builds a screen on a device with an accelerometer. */
    private static <T extends Activity> T withAccelerometer(Class<T> type) {
        // The accelerometer is added to the not-yet-created activity's SensorManager, so it is
        // present before setup() runs the lifecycle.
        ActivityController<T> controller = Robolectric.buildActivity(type, extras());
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return controller.setup().get();
    }

    /** Whether the screen is registered for sensor samples once pending posts have run. */
    private static boolean sampling(Activity activity) {
        // Idles first so posted work has run; the cast needs the activity itself to be the
        // SensorEventListener.
        shadowOf(getMainLooper()).idle();
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .hasListener((SensorEventListener) activity);
    }

    /** Waits for the upload task to finish and returns the screen it started, if any. */
    private static Intent awaitUpload(Activity activity) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about five seconds), idling the main looper each
        // round to deliver the upload's result; it ends on a started screen or any shown toast,
        // returning null for a toast alone.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || ShadowToast.shownToastCount() > 0) {
                return next;
            }
            Thread.sleep(25);
        }
        fail("no reply from the upload");
        return null;
    }

    @Test
    public void credentialsAreRecordedAndUploaded() throws Exception {
        // Built without setup so the accelerometer can be added and kept as a handle for sending a
        // sample.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, extras());
        SensorManager sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        MainActivity activity = controller.setup().get();
        // Idling lets the screen register its listener first, since sendSensorEventToListeners
        // reaches only registered listeners.
        shadowOf(getMainLooper()).idle();
        // The y value 9.8 is checked later as element 1 of accelerometer_data.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(1).setValues(new float[] {0.5f, 9.8f, 1.5f}).build());

        IKeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
        IEditText edit1 = activity.findViewById(R.id.edit1);
        IEditText edit2 = activity.findViewById(R.id.edit2);
        assertFalse(edit1.getShowSoftInputOnFocus());
        // Typing starts in edit1, which must have focus when the screen opens; requestFocus then
        // gives edit2 to the keyboard through onFocusChanged.
        type(keyboardView, "alice");
        edit2.requestFocus();
        type(keyboardView, "pw12");
        assertEquals("alice", edit1.getText().toString());
        assertEquals("pw12", edit2.getText().toString());

        activity.findViewById(R.id.confirm_btn_main).performClick();
        Intent next = awaitUpload(activity);
        assertEquals("数据发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RandomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-42", next.getStringExtra("uuid"));
        assertEquals("单手", next.getStringExtra("gesture_phone"));

        // Takes the last line, since other tests in this class may also have appended to
        // api.jsonl.
        List<String> stored = records("api");
        JSONObject record = new JSONObject(stored.get(stored.size() - 1));
        assertEquals("u-42", record.getString("uuid"));
        assertEquals(5, record.getInt("username_len"));
        assertEquals(4, record.getInt("pswd_len"));
        // Nine presses: a hold time each and a gap between each pair, one x,y pair more.
        assertEquals(17, record.getJSONArray("gapList").length());
        // The first value is the 80 ms hold of the first key, the second the 120 ms from that
        // release to the next press.
        assertEquals(80, record.getJSONArray("gapList").getLong(0));
        assertEquals(120, record.getJSONArray("gapList").getLong(1));
        // offsetList holds an x,y pair per press, 9 × 2 = 18; distanceMoveList one value per
        // press.
        assertEquals(18, record.getJSONArray("offsetList").length());
        assertEquals(9, record.getJSONArray("distanceMoveList").length());
        assertEquals(9.8, record.getJSONArray("accelerometer_data").getDouble(1), 1e-6);
    }

    @Test
    public void emptyOrLateCredentialsAreNotSent() throws Exception {
        // The count before is compared at the end to show nothing was stored.
        int before = records("api").size();
        MainActivity activity = withAccelerometer(MainActivity.class);
        // Only the username is typed: bob goes into edit1 and edit2 stays empty.
        type(activity.findViewById(R.id.keyboardview), "bob");
        activity.findViewById(R.id.confirm_btn_main).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue("sampling stopped for the retry", sampling(activity));
        // 61 s passes the 60-second limit; with the password still empty, the expected toast is
        // the time-limit one and the screen must finish.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        activity.findViewById(R.id.confirm_btn_main).performClick();
        assertEquals("请在60秒内完成输入", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A real 200 ms wait gives any upload time to reach the server before the counts are
        // compared.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, records("api").size());
    }

    @Test
    public void serverDownEndsInFailureToast() throws Exception {
        // The working URL is saved and restored in finally so later tests still upload.
        String server = System.getProperty("server");
        // A port taken from freePort has nothing listening once its socket closes, so the upload
        // is expected to fail.
        System.setProperty("server", "http://127.0.0.1:" + freePort());
        try {
            MainActivity activity = withAccelerometer(MainActivity.class);
            type(activity.findViewById(R.id.keyboardview), "a");
            ((IEditText) activity.findViewById(R.id.edit2)).requestFocus();
            type(activity.findViewById(R.id.keyboardview), "b");
            activity.findViewById(R.id.confirm_btn_main).performClick();
            // null means a toast ended the wait and no screen was started.
            assertNull(awaitUpload(activity));
            assertEquals("很抱歉，数据发送失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertTrue("sampling stopped for the retry", sampling(activity));
        } finally {
            System.setProperty("server", server);
        }
    }

    @Test
    public void randomStringTypedAndUploaded() throws Exception {
        RandomActivity activity = withAccelerometer(RandomActivity.class);
        String shown = ((TextView) activity.findViewById(R.id.tv_string)).getText().toString();
        assertTrue(shown, shown.matches("[a-z0-9]{8,15}"));
        IKeyboardView keyboardView = activity.findViewById(R.id.keyboardview_random);

        // Dropping the first character makes the text differ, so the mismatch toast must appear
        // and sampling go on.
        type(keyboardView, shown.substring(1));
        activity.findViewById(R.id.confirm_btn_random).performClick();
        assertEquals("输入不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue("sampling stopped for the retry", sampling(activity));
        // Clearing toasts keeps awaitUpload from returning at once on the mismatch toast still
        // counted.
        ShadowToast.reset();

        IEditText edit = activity.findViewById(R.id.edit_random);
        // Emptying the field drops the partial text, so the retyped string starts at the front.
        edit.setText("");
        type(keyboardView, shown);
        activity.findViewById(R.id.confirm_btn_random).performClick();
        Intent next = awaitUpload(activity);
        // RandomActivity must end by starting ResultActivity with the server's success text as
        // result.
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("数据发送成功", next.getStringExtra("result"));
        List<String> stored = records("random");
        JSONObject record = new JSONObject(stored.get(stored.size() - 1));
        assertEquals("u-42", record.getString("uuid"));
        assertEquals(shown.length(), record.getInt("str_len"));
    }

    @Test
    public void randomStringPastSixtySecondsIsDiscarded() throws Exception {
        int before = records("random").size();
        // The text is set directly rather than typed, then 61 s pass before submit.
        RandomActivity activity = Robolectric.buildActivity(RandomActivity.class, extras()).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.tv_string)).getText().toString();
        ((IEditText) activity.findViewById(R.id.edit_random)).setText(shown);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        activity.findViewById(R.id.confirm_btn_random).performClick();
        assertEquals("请在60秒内完成输入", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A real wait before counting, so a late write would show up.
        Thread.sleep(200);
        assertEquals(before, records("random").size());
    }

    /**
     * On both screens, text pasted through the context menu leaves the cursor after it at 3, and
     * the key d must insert there to give abcd.
     */
    @Test
    public void keysAfterPastedTextStillType() {
        Activity[] screens = {Robolectric.buildActivity(MainActivity.class, extras()).setup().get(),
                Robolectric.buildActivity(RandomActivity.class, extras()).setup().get()};
        int[][] views = {{R.id.edit1, R.id.keyboardview}, {R.id.edit_random, R.id.keyboardview_random}};
        for (int i = 0; i < screens.length; i++) {
            IEditText edit = screens[i].findViewById(views[i][0]);
            screens[i].getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "abc"));
            edit.onTextContextMenuItem(android.R.id.paste);
            type(screens[i].findViewById(views[i][1]), "d");
            assertEquals("abcd", edit.getText().toString());
        }
    }

    @Test
    public void deleteKeyRemovesCharacterBeforeCursor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, extras()).setup().get();
        IKeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
        IEditText edit1 = activity.findViewById(R.id.edit1);
        type(keyboardView, "abc");
        edit1.setSelection(2);
        type(keyboardView, "\b");
        assertEquals("ac", edit1.getText().toString());
        assertEquals(1, edit1.getSelectionStart());
        edit1.setSelection(0);
        type(keyboardView, "\b");
        assertEquals("ac", edit1.getText().toString());
    }

    /**
     * Posts through HttpClient without a uuid, which the server refuses with 400, so
     * sendPostRequest must throw with a message starting with the status.
     */
    @Test
    public void errorStatusThrows() {
        try {
            HttpClient.getInstance().sendPostRequest(System.getProperty("server") + "/api",
                    Collections.singletonMap("gesture", "站立"));
            fail("a record without a uuid was accepted");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 400"));
        }
    }
}
