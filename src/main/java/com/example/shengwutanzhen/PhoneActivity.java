/*
 * Shows the uuid and gesture passed from the previous screen and lets the user choose a
 * phone-holding option from a radio group. onCreate reads both extras and styles the two text
 * views, and it hides the two "phone laid" options when the gesture equals "行走". Pressing confirm
 * opens a dialog showing the choice. Choosing OK starts ConfirmActivity with uuid, gesture, and
 * the checked button's text as gesture_phone, while cancel just closes the dialog.
 */
package com.example.shengwutanzhen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PhoneActivity extends AppCompatActivity {
    private RadioGroup radioGroup_phone;
    private Button confirm_btn_phone;
    private TextView show_uuid_phone,show_gesture;
    private String uuid,gesture;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        initView();
        Bundle bundle = this.getIntent().getExtras();
        uuid = bundle.getString("uuid");
        gesture = bundle.getString("gesture");
        show_uuid_phone.setText(uuid);
        show_uuid_phone.setTextSize(25);
        show_uuid_phone.setTextColor(getResources().getColor(R.color.text_color));

        show_gesture.setText(gesture);
        show_gesture.setTextSize(25);
        show_gesture.setTextColor(getResources().getColor(R.color.text_color));

        // Only an exact match hides the two options; any other gesture leaves every radio button
        // visible.
        if(gesture.equals("行走")){
            findViewById(R.id.phone_laid_one_hand).setVisibility(View.GONE);
            findViewById(R.id.phone_laid_two_hand).setVisibility(View.GONE);
        }
        setListener();
    }

    private void initView(){
        show_uuid_phone = findViewById(R.id.show_uuid_phone);
        show_gesture=findViewById(R.id.show_gesture);

        // 按键
        confirm_btn_phone=findViewById(R.id.confirm_btn_phone);
        radioGroup_phone=findViewById(R.id.radioGroup_phone);
    }
    /**
     * 点击监听事件（按键、跳转）
     */
    private void setListener() {
        confirm_btn_phone.setOnClickListener(view -> {
            // The label text of the checked button, not its id, is what the dialog shows and what
            // is forwarded as gesture_phone.
            RadioButton radioButton=findViewById(radioGroup_phone.getCheckedRadioButtonId());
            String choice=radioButton.getText().toString();
            // 弹框
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("您选择的动作是:"+choice)
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        // 跳转界面时传递信息
                        Bundle bundle=new Bundle();
                        // The keys uuid, gesture and gesture_phone are the same names MainActivity
                        // reads from its extras.
                        bundle.putString("gesture",gesture);
                        bundle.putString("uuid",uuid);
                        bundle.putString("gesture_phone",choice);
                        Intent intent=new Intent(PhoneActivity.this,ConfirmActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }).setNegativeButton("取消", (dialogInterface, i) -> {

                    }).show();
        });

    }
}
