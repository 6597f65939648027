/*
 * Shows either a success or a failure message depending on the "result" text handed over from
 * RandomActivity, and its confirm button closes every activity of the flow at once through
 * finishAffinity.
 */
package com.example.shengwutanzhen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ResultActivity extends AppCompatActivity {

    private TextView tv_result_succeed;
    private TextView tv_result_failed;
    private Button btn_result_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        initView();
        Bundle bundle = this.getIntent().getExtras();
        String status = bundle.getString("result");
        // Only an exact match with the success string counts; any other reply, including an error
        // message, shows the failure view.
        if (status.equals("数据发送成功")) {
            tv_result_succeed.setVisibility(View.VISIBLE);
            tv_result_failed.setVisibility(View.GONE);
        } else {
            tv_result_succeed.setVisibility(View.GONE);
            tv_result_failed.setVisibility(View.VISIBLE);
        }
        setListener();
    }

    private void initView() {
        tv_result_succeed = findViewById(R.id.tv_result_succeed);
        tv_result_failed = findViewById(R.id.tv_result_failed);
        btn_result_confirm = findViewById(R.id.btn_result_confirm);
    }

    private void setListener() {
        // finishAffinity closes this activity and the ones beneath it in the task, ending the
        // whole session.
        btn_result_confirm.setOnClickListener(view -> finishAffinity());
    }
}
