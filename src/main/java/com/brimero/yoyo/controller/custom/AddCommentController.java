/*
 * Uploads a new comment with its files through CoreEngine and hands the parsed server reply to the
 * caller.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.UploadTask;
import com.brimero.yoyo.model.entity.ResultEntity;

/**
 * @className：AddCommentController
 */
public class AddCommentController extends BaseController {

    public void getAddCommentParams(String NoticeID, String Content,int IsPraise, String files[], final SimpleCallback callback) {

        mCoreEngine.AddComment(NoticeID, Content, files, IsPraise, null, new UploadTask.UploadCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Integer... values) {

            }

            @Override
            public void onFinished(String response) {
                // Only onFinished reaches the callback; start, progress and cancel events do
                // nothing. The reply is parsed as a ResultEntity whatever its status.
                ResultEntity entity = JsonUtils.jsonToBean(response, ResultEntity.class);
                onCallback(callback, entity);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

}
