/*
 * Runs a typing test: the user retypes a random string on a custom keyboard view while the
 * activity records touch timing, pressure, contact size and positions, plus accelerometer,
 * magnetometer and gyroscope readings. onResume starts a repeating runnable that registers the
 * sensor listener, and onPause or the confirm button stops it. On confirm, the typed text must
 * match and the 60-second limit must hold. The recorded lists and the identity extras from the
 * launching intent are then packed into a map and posted off the main thread, and the server's
 * reply goes to ResultActivity.
 */
package com.example.shengwutanzhen;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RandomActivity extends AppCompatActivity implements SensorEventListener {

    private IEditText edit_random;
    private TextView tv_string;
    private String uuid;
    private IKeyboardView keyboardView_random;
    private String randomString;
    /**
     * One contact-size value per ACTION_DOWN, in the same order as pressures.
     */
    private List<Float> touchSize = new ArrayList<>();
    /**
     * Flattened x, y, z triples, so this list is three times as long as accelerometerTime; the
     * same layout holds for the magnetometer and gyroscope lists.
     */
    private List<Float> accelerometerValues = new ArrayList<>();
    private List<Long> accelerometerTime = new ArrayList<>();
    private List<Long> magnetometerTime = new ArrayList<>();
    private List<Long> gyroscopeTime = new ArrayList<>();
    private List<Float> magnetometerValues = new ArrayList<>();
    private List<Float> gyroscopeValues = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor gyroscope;
    private Handler handler;
    private Runnable sensorRunnable;
    private String gesture;
    private String gesture_phone;
    private static final String TAG = "RandomActivity";
    private long beginTime;
    /**
     * Zero means no press has happened yet, which lets the first gap be skipped.
     */
    long pointerDownTime = 0;
    long pointerUpTime = 0;
    /**
     * Alternates hold durations (up minus down) and flight gaps (down minus previous up), in
     * milliseconds.
     */
    private List<Long> gapList = new ArrayList<>();
    private List<Float> pressures = new ArrayList<>();
    /**
     * On each down the raw x and y are appended; on the matching up those two are replaced by the
     * midpoint of the down and up positions.
     */
    private List<Float> offsetList = new ArrayList<>();
    private List<Float> distanceMoveList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        // Both the 60-second limit and input_duration are measured from here, so time spent before
        // the first key counts.
        beginTime = System.currentTimeMillis();
        initView();
        randomString = getRandomString();
        tv_string.setText(randomString);
        tv_string.setTextSize(20);
        tv_string.setTextColor(getResources().getColor(R.color.text_color));
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras holding uuid, gesture and gesture_phone; all
        // three are sent unchanged with the sample.
        uuid = bundle.getString("uuid");
        gesture = bundle.getString("gesture");
        gesture_phone = bundle.getString("gesture_phone");
        // This only builds the runnable; listeners are registered once onResume posts it.
        startSensorUpdates();

        // Returning false leaves the event to the keyboard view so key input still works; only
        // ACTION_DOWN and ACTION_UP are recorded.
        keyboardView_random.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onPointerDown(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                onPointerUp(event);
            }
            return false;
        });
        // The keyboard and edit text are linked both ways so key presses reach the field.
        keyboardView_random.setEditText(edit_random);
        edit_random.setmIKeyboardView(keyboardView_random);
        setListener();
    }

    private void initView() {
        edit_random = findViewById(R.id.edit_random);
        tv_string = findViewById(R.id.tv_string);
        keyboardView_random = findViewById(R.id.keyboardview_random);
    }

    private void startSensorUpdates() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }

        handler = new Handler(Looper.getMainLooper());
        sensorRunnable = new Runnable() {
            @Override
            public void run() {
                if (accelerometer != null) {
                    sensorManager.registerListener(RandomActivity.this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                }
                if (magnetometer != null) {
                    sensorManager.registerListener(RandomActivity.this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
                }
                if (gyroscope != null) {
                    sensorManager.registerListener(RandomActivity.this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
                }

                // Reposts itself every 10 ms and re-registers each time, until stopSensorUpdates
                // or onPause removes the callback.
                handler.postDelayed(this, 10);
            }
        };
    }

    private void setListener() {
        findViewById(R.id.confirm_btn_random).setOnClickListener(view -> {
            // Collection stops before checking; on a mismatch it is restarted, and data already
            // gathered is kept rather than cleared.
            stopSensorUpdates();
            if (!edit_random.getText().toString().equals(randomString)) {
                Toast.makeText(RandomActivity.this, "输入不匹配，请重新输入", Toast.LENGTH_SHORT).show();
                handler.post(sensorRunnable);
                return;
            }
            long current_time = System.currentTimeMillis();
            // 60000 ms is 60 s since onCreate; a late entry leaves through onBackPressed without
            // sending anything.
            if (current_time - beginTime > 60000) {
                Toast.makeText(RandomActivity.this, "请在60秒内完成输入", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }

            int strLen = edit_random.getText().toString().length();
            Map<String, Object> params = new HashMap<>();
            params.put("uuid", uuid);
            params.put("gesture", gesture);
            params.put("gesture_phone", gesture_phone);
            // Touch lists are copied into new ArrayLists, while the sensor lists below go into the
            // map as the live fields.
            params.put("gapList", new ArrayList<>(gapList));
            params.put("offsetList", new ArrayList<>(offsetList));
            params.put("distanceMoveList", new ArrayList<>(distanceMoveList));
            params.put("str_len", strLen);
            params.put("pressures", new ArrayList<>(pressures));
            params.put("touch_size", new ArrayList<>(touchSize));
            params.put("accelerometer_data", accelerometerValues);
            params.put("accelerometer_time", accelerometerTime);
            params.put("gyroscope_data", gyroscopeValues);
            params.put("gyroscope_time", gyroscopeTime);
            params.put("magnetometer_data", magnetometerValues);
            params.put("magnetometer_time", magnetometerTime);
            params.put("input_duration", current_time - beginTime);
            params.put("data_stamp", current_time);
            params.put("is_ios", false);

            // 异步发送POST请求
            new SendPostRequestTask().execute(params);
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts sensor collection each time the activity returns to the foreground.
        handler.post(sensorRunnable);
    }

    /**
     * nextInt(8) + 8 gives a length of 8 to 15; for example nextInt returning 3 yields 11
     * characters drawn from 26 lowercase letters and 10 digits.
     */
    public String getRandomString() {
        int length = new Random().nextInt(8) + 8;
        StringBuilder sb = new StringBuilder();
        String str = "qwertyuiopasdfghjklzxcvbnm1234567890";
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(new Random().nextInt(str.length())));
        }
        return sb.toString();
    }


    private void stopSensorUpdates() {
        sensorManager.unregisterListener(this);
        handler.removeCallbacks(sensorRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both the reposting and the registrations so sensors are not read in the
        // background.
        handler.removeCallbacks(sensorRunnable);
        sensorManager.unregisterListener(this);
    }

    public void onPointerDown(MotionEvent event) {
        float finger_size = event.getSize();
        float pressure = event.getPressure();
        pressures.add(pressure);
        touchSize.add(finger_size);
        Log.i(TAG, "onPointerDown:size =" + finger_size);
        // get pointerdown time
        pointerDownTime = System.currentTimeMillis();
        // The first press after launch has no earlier release, so no flight gap is added.
        if (pointerUpTime != 0) {
            gapList.add(pointerDownTime - pointerUpTime);
        }
        int strLen = edit_random.getText().toString().length();
        // Caps gapList at twice the current text length, keeping the earliest entries; with 10
        // typed characters at most 20 gaps remain.
        if (gapList.size() > strLen * 2) {
            gapList = gapList.subList(0, strLen * 2);
        }
        offsetList.add(event.getRawX());
        Log.i(TAG, "onPointerDown: dx =" + event.getRawX());
        offsetList.add(event.getRawY());
        Log.i(TAG, "onPointerDown: dy =" + event.getRawY());
    }

    /**
     * Pairs with onPointerDown, whose pushed coordinates it consumes.
     */
    public void onPointerUp(MotionEvent event) {
        // get pointerUp time
        pointerUpTime = System.currentTimeMillis();
        if (pointerDownTime != 0) {
            gapList.add(pointerUpTime - pointerDownTime);
        }
        double old_x = 0;
        double old_y = 0;
        // Pops y before x because onPointerDown pushed x then y; with fewer than two entries the
        // origin (0, 0) is used as the start.
        if (offsetList.size() >= 2) {
            old_y = offsetList.remove(offsetList.size() - 1);
            old_x = offsetList.remove(offsetList.size() - 1);
        }
        float now_x = event.getRawX();
        float now_y = event.getRawY();
        // Straight-line distance between press and release; a down at (100, 200) and up at (103,
        // 204) gives 5.
        float distanceMove = (float) Math.sqrt(Math.pow(now_x - old_x, 2) +
                Math.pow(now_y - old_y, 2));
        distanceMoveList.add(distanceMove);
        Log.i(TAG, "onPointerUp: distanceMove = " + distanceMove);
        // 加入横纵坐标均值
        float x_mean = (float) Math.abs((now_x + old_x) / 2);
        float y_mean = (float) Math.abs((now_y + old_y) / 2);
        offsetList.add(x_mean);
        Log.i(TAG, "onPointerUp: dx =" + event.getRawX());
        offsetList.add(y_mean);
        Log.i(TAG, "onPointerUp: dy =" + event.getRawY());
        // With normal alternation the lengths match: after one tap there is 1 gap and 2
        // coordinates, and after two taps 3 gaps and 4 coordinates. When gapList has been capped,
        // offsetList is cut to match; if it is already too short, subList throws and only a toast
        // is shown.
        if (offsetList.size() != gapList.size() + 1) {
            // 使坐标列表长度与间隔列表保持一致
            try {
                offsetList = offsetList.subList(0, gapList.size() + 1);
            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(RandomActivity.this, "不要胡乱点击呀", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each reading is stamped with wall-clock milliseconds rather than the event's own
        // timestamp.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerTime.add(System.currentTimeMillis());
            // 将传感器数据添加到列表中
            accelerometerValues.add(event.values[0]);
            accelerometerValues.add(event.values[1]);
            accelerometerValues.add(event.values[2]);
            Log.i(TAG, "onSensorChanged: accelerometerValues" + event.values[0] + "," + event.values[1] + "," + event.values[2]);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerTime.add(System.currentTimeMillis());
            // 将传感器数据添加到列表中
            magnetometerValues.add(event.values[0]);
            magnetometerValues.add(event.values[1]);
            magnetometerValues.add(event.values[2]);
            Log.i(TAG, "onSensorChanged: magnetometerValues" + event.values[0] + "," + event.values[1] + "," + event.values[2]);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroscopeTime.add(System.currentTimeMillis());
            // 将传感器数据添加到列表中
            gyroscopeValues.add(event.values[0]);
            gyroscopeValues.add(event.values[1]);
            gyroscopeValues.add(event.values[2]);
            Log.i(TAG, "onSensorChanged: gyroscopeValues" + event.values[0] + "," + event.values[1] + "," + event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Sends the collected map and opens the result screen with whatever text comes back.
     */
    private class SendPostRequestTask extends AsyncTask<Map<String, Object>, Void, String> {
        @Override
        protected String doInBackground(Map<String, Object>... maps) {
            try {
                Map<String, Object> params = maps[0];
                // The base address can be overridden by the system property "server"; the path is
                // always /random.
                String url = System.getProperty("server", "http://203.0.113.10:10011") + "/random";
                return HttpClient.getInstance().sendPostRequest(url, params);
            } catch (Exception e) {
                // An exception's message takes the place of the server reply and is shown as a
                // failed result unless it equals the success text.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The reply goes to ResultActivity under the key "result", which that screen reads.
            Bundle bundle = new Bundle();
            bundle.putString("result", response);
            Intent intent = new Intent(RandomActivity.this, ResultActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
