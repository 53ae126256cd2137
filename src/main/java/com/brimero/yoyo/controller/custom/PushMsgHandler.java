/*
 * Holds one lazily created instance behind a private constructor; getInstance is its only member
 * besides that instance.
 */
package com.brimero.yoyo.controller.custom;

/**
 * 推送消息处理类
 */
public class PushMsgHandler {

    private static PushMsgHandler sPushMsgHandler;

    private PushMsgHandler() {
    }

    public static PushMsgHandler getInstance() {
        if (sPushMsgHandler == null) {
            sPushMsgHandler = new PushMsgHandler();
        }
        return sPushMsgHandler;
    }
}
