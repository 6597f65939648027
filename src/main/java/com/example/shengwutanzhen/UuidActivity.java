/*
 * Takes a UUID typed by the user, refuses an empty entry, and asks for confirmation in a dialog
 * before starting StandOrWalkActivity with the value under the key "uuid". The back icon simply
 * closes the screen.
 */
package com.example.shengwutanzhen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class UuidActivity extends AppCompatActivity {
    private Button btn_send;
    private EditText uuid_text;
    private ImageView uuid_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uuid);
        initView();
        setListener();
    }

    private void initView() {
        uuid_text = findViewById(R.id.uuid_text);
        btn_send = findViewById(R.id.btn_send);
        uuid_back = findViewById(R.id.uuid_back);
    }

    private void setListener() {
        btn_send.setOnClickListener(view -> {
            String uuid = uuid_text.getText().toString();
            // Only emptiness is checked; any non-empty text, including spaces, is accepted as the
            // UUID.
            if (uuid.isEmpty()) {
                Toast.makeText(this, "请输入UUID", Toast.LENGTH_SHORT).show();
                return;
            }

            // 执行确认操作
            new AlertDialog.Builder(this).setTitle("提示信息").setMessage("您的UUID为:" + uuid)
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        // 放置确认操作
                        Bundle bundle = new Bundle();
                        bundle.putString("uuid", uuid);
                        // The activity stays on the stack, so returning from the next screen
                        // allows the UUID to be corrected.
                        Intent intent = new Intent(UuidActivity.this, StandOrWalkActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    })
                    .setNegativeButton("取消", (dialogInterface, i) -> {
                    }).show();

        });
        // Closes this screen and returns to the previous one in the task.
        uuid_back.setOnClickListener(view -> finish());
    }

}
