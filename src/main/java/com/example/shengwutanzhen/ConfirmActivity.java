/*
 * Reads uuid, gesture and gesture_phone from the starting intent's extras, shows each in a large
 * coloured text view, and on confirm starts MainActivity with the same three values in a new
 * Bundle; cancel only calls finish().
 */
package com.example.shengwutanzhen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows uuid, gesture and gesture_phone once more; confirming carries them to MainActivity,
 * cancelling goes back to PhoneActivity.
 */
public class ConfirmActivity extends AppCompatActivity {
    private TextView show_uuid_confirm, show_gesture_confirm, show_gesture_phone_confirm;
    private Button btn_confirm, btn_cancel;
    /**
     * Kept as fields so the confirm listener can forward them whenever it is clicked, after
     * onCreate has returned.
     */
    private String uuid, gesture, gesture_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        initView();
        // The starting intent must carry extras: with none, getExtras() returns null and the next
        // line throws.
        Bundle bundle = this.getIntent().getExtras();
        uuid = bundle.getString("uuid");
        gesture = bundle.getString("gesture");
        gesture_phone = bundle.getString("gesture_phone");
        show(show_uuid_confirm, uuid);
        show(show_gesture_confirm, gesture);
        show(show_gesture_phone_confirm, gesture_phone);
        setListener();
    }

    private void initView() {
        show_uuid_confirm = findViewById(R.id.show_uuid_confirm);
        show_gesture_confirm = findViewById(R.id.show_gesture_confirm);
        show_gesture_phone_confirm = findViewById(R.id.show_gesture_phone_confirm);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    /**
     * setTextSize(float) takes scaled sp units, so 25 follows the user's font scale; the colour
     * comes from the text_color resource.
     */
    private void show(TextView textView, String text) {
        textView.setText(text);
        textView.setTextSize(25);
        textView.setTextColor(getResources().getColor(R.color.text_color));
    }

    private void setListener() {
        // A new Bundle holds exactly these three keys, whatever other extras this screen was
        // started with.
        btn_confirm.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", uuid);
            bundle.putString("gesture", gesture);
            bundle.putString("gesture_phone", gesture_phone);
            // This screen is not finished here, so going back from MainActivity returns to it.
            Intent intent = new Intent(ConfirmActivity.this, MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        btn_cancel.setOnClickListener(view -> finish());
    }
}
