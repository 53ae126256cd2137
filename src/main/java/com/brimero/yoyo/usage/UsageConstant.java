package com.brimero.yoyo.usage;

/**
 * @描述 属性上报的常量
 */
public class UsageConstant {
    /**
     * 登录
     */
    public static final int ID_LOGIN = 1001;

    /**
     * 开门
     */
    public static final int ID_OPEN_DOOR = 1002;
}
