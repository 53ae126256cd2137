/*
 * Lets the user type a chat request to another user and send it through MsgController. The
 * recipient id comes from the "id" extra. The send button hides the keyboard and calls
 * sendRequest, and a successful reply returns the user to MainTabActivity.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TMsg;
import com.brimero.yoyo.view.customview.CustomDialog;

public class ChatRequestActivity extends BaseActivity {

    private Dialog dialog;
    private long toUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_chat_request);
        updateSubTitleBar("聊天请求", -1, null);
        // Defaults to 0 when the launching Intent carries no "id" extra.
        toUserId = getIntent().getLongExtra("id", 0l);
        findViewById(R.id.btn_send).setOnClickListener(onClickListener);

        showSoftKeyBoard(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideSoftKeyBoard(ChatRequestActivity.this);      //隐藏键盘
            sendRequest();
        }
    };

    private void sendRequest() {
        String content = ((EditText) findViewById(R.id.et_content)).getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShortToast("消息不能为空");
        } else {
            // The loading dialog is created once and reused across sends; the callback dismisses
            // it on every outcome.
            if (dialog == null) {
                dialog = CustomDialog.createCustomLoadingDialog(this);
            }
            dialog.show();

            long msgId = MsgController.getInstance().createMsgId(toUserId, System.currentTimeMillis());  //消息的id,时间+userId
            long currTime = System.currentTimeMillis();
            long fromUserId = ConfigDao.getInstance().getUID();
            // The message is built as text type in sending status, with the current user's id from
            // ConfigDao as sender and both trailing strings empty.
            TMsg tMsg = new TMsg(msgId, fromUserId, toUserId, MsgController.T_TEXT, MsgController.S_SENDING, content, "", "", currTime);
            MsgController.getInstance().sendChatRequest(tMsg, new SimpleCallback() {
                @Override
                public void onCallback(Object obj) {
                    dialog.dismiss();
                    if (obj instanceof ResultEntity) {
                        ResultEntity resultEntity = (ResultEntity) obj;
                        ToastUtil.showShortToast(resultEntity.getMessage());
                        // Only an isResult() of true navigates. FLAG_ACTIVITY_CLEAR_TOP finishes
                        // the activities above an existing MainTabActivity in the task, so this
                        // screen closes when one is already below it.
                        if (resultEntity.isResult()) {
                            Intent intent = new Intent(ChatRequestActivity.this, MainTabActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        // Any reply that is not a ResultEntity, null included, is treated as a
                        // network or server error.
                        ToastUtil.showShortToast(R.string.network_or_server_error);
                    }
                }
            });
        }
    }
}
