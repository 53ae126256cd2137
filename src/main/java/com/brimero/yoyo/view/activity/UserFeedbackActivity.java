/*
 * Collects feedback text of up to 500 characters, shows a live count that turns red near the
 * limit, and sends non-empty text through FeedController. On a successful reply it thanks the user
 * and closes; otherwise it reports failure and stays open.
 */
package com.brimero.yoyo.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.FeedController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.ResultEntity;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText comment_say;
    private TextView num_limit;
    private Button comment_commit;
    /**
     * Shown as the denominator of the counter; the LengthFilter in init uses the same 500, so the
     * two must change together.
     */
    private int limit = 500;
    private int num = 0;
    private String comment;
    private FeedController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        updateSubTitleBar("用户反馈", -1, null);
        controller = new FeedController();
        init();
    }

    private void init() {
        comment_commit = (Button) findViewById(R.id.comment_commit);
        comment_commit.setOnClickListener(this);
        comment_say = (EditText) findViewById(R.id.comment_say);
        num_limit = (TextView) findViewById(R.id.num_limit);
        comment_say.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(500)});
        comment_say.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Overwritten in onTextChanged with the new length before afterTextChanged reads
                // it.
                num = s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                num = s.length();
                num_limit.setText("(" + num + "/" + limit + ")");

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter turns red once fewer than 20 characters remain: 481 characters is
                // red, 480 is black.
                if (num > (limit - 20)) {
                    num_limit.setTextColor(Color.RED);
                } else if (num <= (limit - 20)) {
                    num_limit.setTextColor(Color.BLACK);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_commit:
                // Only an empty field is rejected; text made only of spaces is still sent.
                if (comment_say.getText().toString() == null || comment_say.getText().toString().equals("")) {
                    ToastUtil.showShortToast("您没有发表任何评论");
                } else {
                    comment = comment_say.getText().toString();
                    controller.sendFeedBack(comment, new SimpleCallback() {
                        @Override
                        public void onCallback(Object data) {
                            // The reply is cast to ResultEntity without a type check, so the
                            // controller must deliver one here.
                            if (((ResultEntity) data).isResult()) {
                                ToastUtil.showShortToast("您的反馈我们已经收到，感谢您的支持！");
                                // Closing on success keeps the same text from being sent twice
                                // from this screen.
                                UserFeedbackActivity.this.finish();
                            } else {
                                ToastUtil.showShortToast("提交失败");
                            }
                        }
                    });
                }
                break;
        }
    }
}
