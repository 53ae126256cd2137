/*
 * Fetches the push service api_key, stores it in ConfigDao and starts push work with it through
 * PushController. checkBaiduApiKey fetches only when no key is stored yet. checkBaiduApiKeyChange
 * fetches every time but stores the key and restarts push only when the new key differs from the
 * stored one.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.model.dao.ConfigDao;

/**
 * ApiKeyController.java
 * @description: 百度推送api_key的获取与保存
 */
public class ApiKeyController extends BaseController {

    protected static final String TAG = "ApiKeyController";
    private static ApiKeyController sApiKeyController = null;

    public static ApiKeyController getInstance() {
        if (sApiKeyController == null) {
            sApiKeyController = new ApiKeyController();
        }
        return sApiKeyController;
    }

    private ApiKeyController() {

    }

    public void checkBaiduApiKey() {
        String api_key = ConfigDao.getInstance().getBaiduApiKey();
        if (StringUtil.isEmpty(api_key)) {
            getBaiduApiKey();
        }
    }

    /**
     * 获取百度推送api_key并且存入到本地，开启百度推送
     */
    public void getBaiduApiKey() {

        getBaiduApiKey(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                // Callback data must be a String or null; a null or empty key leaves the stored
                // key and the push state unchanged.
                String api_key = (String) data;
                if (!StringUtil.isEmpty(api_key)) {
                    ConfigDao.getInstance().setBaiduApiKey(api_key);
                    PushController.getInstance().startBaiduWork(api_key);
                }
            }
        });
    }

    public void checkBaiduApiKeyChange() {

        getBaiduApiKey(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                String api_key = (String) data;
                String old_api_key = ConfigDao.getInstance().getBaiduApiKey();
                // A key equal to the stored one is skipped, so push is not restarted with the same
                // key.
                if (!StringUtil.isEmpty(api_key) && !api_key.equals(old_api_key)) {
                    ConfigDao.getInstance().setBaiduApiKey(api_key);
                    PushController.getInstance().startBaiduWork(api_key);
                }
            }
        });
    }

    public void getBaiduApiKey(final SimpleCallback callback) {
       
    }

}
