/*
 * Records how a user types a username and password on a custom keyboard, together with
 * motion-sensor readings, and posts all of it to a server. onCreate reads uuid, gesture and
 * gesture_phone from the launching intent and wires the keyboard's touch listener. onResume starts
 * a 10 ms main-thread loop that registers the accelerometer, magnetometer and gyroscope at the
 * fastest rate; onPause and the confirm button stop it. Each touch down and up appends pressure,
 * size, hold and gap times, coordinates and travel distance to shared lists, and each sensor event
 * appends three values and a time. Confirm checks a 60-second window and non-empty fields, then
 * sends a map through an AsyncTask whose result either opens RandomActivity or restarts sampling
 * for a retry.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    private static final String TAG = "MainActivity";

    // user
    private String uuid;
    /**
     * Both come from the launching intent's extras and are copied unchanged into the upload map
     * and into the bundle forwarded to RandomActivity.
     */
    private String gesture;
    private String gesture_phone;

    private Sensor gyroscope; // 陀螺仪
    private Sensor magnetometer; //地磁
    private Sensor accelerometer; //加速度
    private SensorManager sensorManager;
    private Handler handler;
    private Runnable sensorRunnable;

    /**
     * Set only in onCreate, so the 60-second limit and input_duration count from screen creation
     * and are not reset by a pause or a failed upload.
     */
    private long beginTime;
    // data to upload
    private List<Float> touchSize=new ArrayList<>();
    /**
     * Each sensor keeps a flat value list with three floats per event (x, y, z) and a time list
     * with one timestamp per event; for example, 5 accelerometer events give 15 values and 5
     * times.
     */
    private List<Float> accelerometerValues = new ArrayList<>();
    private List<Long> accelerometerTime = new ArrayList<>();
    private List<Long> magnetometerTime = new ArrayList<>();
    private List<Long> gyroscopeTime = new ArrayList<>();
    private List<Float> magnetometerValues = new ArrayList<>();
    private List<Float> gyroscopeValues = new ArrayList<>();

    /**
     * Zero means no such event has happened yet, which is how the first press avoids adding a gap.
     */
    long pointerDownTime = 0;
    long pointerUpTime = 0;
    /**
     * Filled alternately by onPointerUp (how long a key was held) and onPointerDown (time from the
     * last release to the next press), all in milliseconds.
     */
    private List<Long> gapList=new ArrayList<>();
    private List<Float> distanceMoveList = new ArrayList<>();
    private List<Float> pressures = new ArrayList<>();
    /**
     * Holds flat x, y pairs: a press appends its raw point, and the matching release replaces that
     * pair with the midpoint of the press and release points.
     */
    private List<Float> offsetList = new ArrayList<>();

    private IEditText edit1, edit2;
    private IKeyboardView keyboardView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        beginTime = System.currentTimeMillis();
        initViews();

        // get data
        Bundle bundle = this.getIntent().getExtras();
        uuid = bundle.getString("uuid");
        gesture = bundle.getString("gesture");
        gesture_phone = bundle.getString("gesture_phone");
        // 传感器
        startSensorUpdates();
        // Only ACTION_DOWN and ACTION_UP are recorded; returning false leaves the event
        // unconsumed, so the keyboard view still handles the key itself.
        keyboardView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onPointerDown(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                onPointerUp(event);
            }
            return false;
        });
        keyboardView.setEditText(edit1);
        edit1.setmIKeyboardView(keyboardView);
        edit2.setmIKeyboardView(keyboardView);

        setListener();
    }
    /**
     * 开启传感器更新事件
     */
    private void startSensorUpdates(){
        // Only looks up the sensors and builds the polling runnable; nothing is registered until
        // onResume, or a retry, posts sensorRunnable.
        sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // A device without one of the three sensors leaves that field null, and the runnable then
        // skips it.
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); // 磁力计
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE); // 陀螺仪
        }

        // 在 10ms 间隔内开始传感器数据更新
        handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper and reposts itself every 10 ms until its callbacks are removed,
        // calling registerListener for each present sensor; readings arrive in onSensorChanged
        // because the activity is the listener.
        sensorRunnable = new Runnable() {
            @Override
            public void run() {
                // 注册传感器监听器
                if (accelerometer != null) {
                    sensorManager.registerListener(MainActivity.this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
                }
                if (magnetometer != null) {
                    sensorManager.registerListener(MainActivity.this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
                }
                if (gyroscope != null) {
                    sensorManager.registerListener(MainActivity.this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
                }
                // 设置下一次传感器数据更新时间
                handler.postDelayed(this, 10);
            }
        };
    }



    /**
     * 初始化控件
     */
    private void initViews(){
        edit1=findViewById(R.id.edit1);
        edit2=findViewById(R.id.edit2);

        keyboardView=findViewById(R.id.keyboardview);
    }

    /**
     * 设置点击监听事件
     */
    private void setListener(){
        findViewById(R.id.confirm_btn_main).setOnClickListener(view -> {
            // Sampling stops before any checks, so no sensor events are appended while the map is
            // built; the empty-field branch restarts it.
            stopSensorUpdates();
            long endTime = System.currentTimeMillis();
            // More than 60000 ms since onCreate, for example a click at 61 s, shows a toast and
            // goes back without uploading.
            if(endTime-beginTime>60000){
                Toast.makeText(this,"请在60秒内完成输入",Toast.LENGTH_SHORT).show();
                this.onBackPressed();
            }
            else {
                String name = edit1.getText().toString();
                int name_len = name.length();
                String pwd = edit2.getText().toString();
                int pwd_len = pwd.length();
                if (name_len == 0 || pwd_len == 0) {
                     Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                     handler.post(sensorRunnable);
                }
                else{
                    Map<String,Object> data=new HashMap<>();
                    data.put("uuid",uuid);

                    data.put("gesture",gesture);
                    data.put("gesture_phone",gesture_phone);

                    // The touch lists are copied into new ArrayLists, while the six sensor lists
                    // are put in as the activity's own list objects.
                    data.put("gapList",new ArrayList<>(gapList));
                    data.put("offsetList",new ArrayList<>(offsetList));
                    data.put("distanceMoveList",new ArrayList<>(distanceMoveList));
                    data.put("username_len",name_len);
                    data.put("pswd_len",pwd_len);
                    data.put("pressures",new ArrayList<>(pressures));
                    data.put("touch_size",new ArrayList<>(touchSize));
                    data.put("accelerometer_data",accelerometerValues);
                    data.put("accelerometer_time",accelerometerTime);
                    data.put("gyroscope_data",gyroscopeValues);
                    data.put("gyroscope_time",gyroscopeTime);
                    data.put("magnetometer_data",magnetometerValues);
                    data.put("magnetometer_time",magnetometerTime);
                    // Milliseconds from onCreate to this click; a begin of 1000 and an end of
                    // 43000 give 42000.
                    data.put("input_duration",endTime-beginTime);
                    data.put("data_stamp",endTime);
                    data.put("is_ios",false);
                    // The request runs on a background thread, and its string result is handled in
                    // onPostExecute on the main thread.
                    new SendPostRequestTask().execute(data);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        // Posting here starts sampling when the screen is first shown as well as after each pause,
        // since onCreate only builds the runnable.
        super.onResume();
        // 恢复传感器数据更新
        handler.post(sensorRunnable);
        }
    /**
     * Both steps are needed: a runnable still queued would register the sensors again within 10
     * ms.
     */
    private void stopSensorUpdates(){
        sensorManager.unregisterListener(this);
        handler.removeCallbacks(sensorRunnable);
    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(sensorRunnable);
        sensorManager.unregisterListener(this);

    }
    // 手指按下
    public void onPointerDown(MotionEvent event) {
        // One pressure and one size value are stored per press, so both lists grow by one entry
        // per touch-down.
        float size = event.getSize();
        float pressure = event.getPressure();
        pressures.add(pressure);
        touchSize.add(size);
        Log.i(TAG, "onPointerDown:size =" + size);
        pointerDownTime  = System.currentTimeMillis();
        // Adds the time from the previous release to this press; the very first press adds nothing
        // because no release has happened.
        if (pointerUpTime != 0) {
            gapList.add(pointerDownTime - pointerUpTime);
        }

        // 按已输入的字符数截断间隔列表
        int len=edit1.getText().toString().length()+edit2.getText().toString().length();
        // Keeps at most the first 2*len entries, two per character across both fields, e.g. 3 plus
        // 2 characters keep 10 entries.
        if(gapList.size()>2*len)
            gapList=gapList.subList(0,2*len);

        // The press point is appended as x then y; onPointerUp takes these two entries back off
        // the end to measure travel.
        offsetList.add(event.getRawX());
        Log.i(TAG, "onPointerDown: dx ="+event.getRawX());
        offsetList.add(event.getRawY());
        Log.i(TAG, "onPointerDown: dy ="+event.getRawY());

    }
    /**
     * Adds the hold time since the preceding press, so together with onPointerDown the list runs
     * hold, gap, hold, gap, and so on.
     */
    public void onPointerUp(MotionEvent event) {
        pointerUpTime  = System.currentTimeMillis();
        if (pointerDownTime != 0) {
            gapList.add(pointerUpTime  - pointerDownTime);
        }

        // 计算在触摸屏幕过程中手指移动的距离
        // 计算距离，所以需要获取两次触摸点，手指抬起和按下
        double rX=0, rY=0;
        // With fewer than two stored coordinates the press point is taken as (0, 0), so the
        // distance becomes the release point's distance from the screen origin.
        if(offsetList.size()>=2){
            rY=offsetList.remove(offsetList.size() - 1);
            rX=offsetList.remove(offsetList.size() - 1);
        }
        // For a press at (100, 200) and a release at (103, 204) this gives sqrt(9 + 16) = 5.
        float distance = (float) Math.sqrt(Math.pow(event.getRawX()- rX, 2) + Math.pow(event.getRawY() - rY, 2));
        distanceMoveList.add(distance);
        Log.i(TAG, "onPointerUp: distanceMove = "+distance);
        // 平均偏移量 (dx, dy) = (0.5*currentX+0.5*previousX, 0.5*currentY+0.5*previousY)
        float dx = (float) Math.abs((event.getRawX() + rX)/2);
        // With the same points the stored midpoint is (101.5, 202.0), which replaces the press
        // pair, so each completed tap leaves one x, y pair behind.
        float dy = (float) Math.abs((event.getRawY() + rY)/2);

        offsetList.add(dx);
        Log.i(TAG, "onPointerUp: dx ="+event.getRawX());
        offsetList.add(dy);
        Log.i(TAG, "onPointerUp: dy ="+event.getRawY());

        // 截断偏移量列表，使其长度为间隔列表长度加一
        if(offsetList.size()!=gapList.size()+1)
            try{
                // subList throws IndexOutOfBoundsException when the list is shorter than
                // gapList.size()+1; the catch only shows a toast and leaves the list as it was.
                offsetList=offsetList.subList(0,gapList.size()+1);
            }catch (IndexOutOfBoundsException e){
                Toast.makeText(this,"不要胡乱点击呀",Toast.LENGTH_SHORT).show();
            }

    }
    /**
     * 传感器事件处理
     * */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each event adds one System.currentTimeMillis stamp and three values in x, y, z order;
        // these stamps share the same wall-clock base as beginTime and data_stamp.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerTime.add(System.currentTimeMillis());
            accelerometerValues.add(sensorEvent.values[0]);
            accelerometerValues.add(sensorEvent.values[1]);
            accelerometerValues.add(sensorEvent.values[2]);
            Log.i(TAG, "onSensorChanged: accelerometerValues"+ sensorEvent.values[0]+","+ sensorEvent.values[1]+","+ sensorEvent.values[2]);
        }
        else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerTime.add(System.currentTimeMillis());
            magnetometerValues.add(sensorEvent.values[0]);
            magnetometerValues.add(sensorEvent.values[1]);
            magnetometerValues.add(sensorEvent.values[2]);
            Log.i(TAG, "onSensorChanged: magnetometerValues"+ sensorEvent.values[0]+","+ sensorEvent.values[1]+","+ sensorEvent.values[2]);

        }
        else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroscopeTime.add(System.currentTimeMillis());
            gyroscopeValues.add(sensorEvent.values[0]);
            gyroscopeValues.add(sensorEvent.values[1]);
            gyroscopeValues.add(sensorEvent.values[2]);
            Log.i(TAG, "onSensorChanged: gyroscopeValues"+ sensorEvent.values[0]+","+ sensorEvent.values[1]+","+ sensorEvent.values[2]);

        }
    }

    /**
     * 传感器精度变化
     * */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    /**网络数据上传*/
    private class SendPostRequestTask extends AsyncTask<Map<String, Object>, Void, String> {
        @Override
        protected String doInBackground(Map<String, Object>... params) {
            // The server base URL comes from the "server" system property, with a built-in
            // fallback, and "/api" is appended; any exception's message is returned as the result.
            try {
                // 获取数据
                Map<String, Object> data = params[0];
                // 设置请求 URL
                String urlString = System.getProperty("server", "http://203.0.113.10:10011") + "/api";
                // 发送 POST 请求并返回服务器响应
                return HttpClient.getInstance().sendPostRequest(urlString, data);
            } catch (Exception e) {
                // A null message also falls into the failure branch, because the success check
                // calls equals on the literal.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // 回调函数，用于处理服务器响应
            if("数据发送成功".equals(response)){
                // Success requires the response to equal this exact text; uuid, gesture and
                // gesture_phone are then forwarded to RandomActivity, and this activity stays on
                // the back stack.
                Toast.makeText(MainActivity.this,response,Toast.LENGTH_LONG).show();
                // 跳转到随机输入效果展示
                Bundle bundle=new Bundle();
                bundle.putString("uuid",uuid);
                bundle.putString("gesture",gesture);
                bundle.putString("gesture_phone",gesture_phone);

                Intent intent=new Intent(MainActivity.this,RandomActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else{
                Toast.makeText(MainActivity.this,"很抱歉，数据发送失败，请稍后再试",Toast.LENGTH_SHORT).show();
                // Sampling resumes for the retry; a paused screen resumes it in onResume.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    handler.post(sensorRunnable);
            }
        }
    }
}
