/*
 * Receives the UUID from UuidActivity and displays it, then lets the user pick a posture from a
 * radio group. After a confirmation dialog, it forwards the UUID and the chosen posture as
 * "gesture" to PhoneActivity.
 */
package com.example.shengwutanzhen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class StandOrWalkActivity extends AppCompatActivity {
    private TextView show_uuid;
    private RadioGroup radioGroup_sd;
    private Button confirm_btn;
    private String uuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_or_walk);
        initView();
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry a uuid extra; it is shown on screen and passed on
        // unchanged.
        this.uuid = bundle.getString("uuid");
        show_uuid.setText(this.uuid);
        show_uuid.setTextSize(25);
        show_uuid.setTextColor(getResources().getColor(R.color.text_color));
        setListener();
    }

    private void initView() {
        show_uuid = findViewById(R.id.show_uuid);
        radioGroup_sd = findViewById(R.id.radioGroup_sd);
        confirm_btn = findViewById(R.id.confirm_btn);
    }

    private void setListener() {
        confirm_btn.setOnClickListener(view -> {
            // The selected button's id comes from the group, and a button must be checked for a
            // view to be found.
            RadioButton radioButton = findViewById(radioGroup_sd.getCheckedRadioButtonId());
            // The visible label text itself becomes the gesture value, so changing the label
            // changes what is sent to the server.
            String gesture = radioButton.getText().toString();
            // 执行确认操作
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的动作是:" + gesture)
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        // 放置确认操作
                        Bundle bundle = new Bundle();
                        bundle.putString("gesture", gesture);
                        bundle.putString("uuid", uuid);
                        Intent intent = new Intent(StandOrWalkActivity.this, PhoneActivity.class);
                        intent.putExtras(bundle);
                        // This screen is not finished, so going back from PhoneActivity returns
                        // here to choose again.
                        startActivity(intent);
                    })
                    .setNegativeButton("取消", (dialogInterface, i) -> {
                    }).show();

        });
    }
}
