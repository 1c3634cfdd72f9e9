package com.ralsadex.account.sdkapi;

/**
 * @ClassName: ThirdLoginAccountType
 * @Description: 第三方帐号登录type ，每种登录方式有单独的值表示，ALL为显示全部第三方登录按钮。
 */
public class ThirdLoginAccountType {

    /**
     * 不显示任何第三方登录按钮
     */
    public final static long NONE = 0;

    /**
     * 显示全部的第三方登录按钮。
     */
    public final static long ALL = 0x7fffffffffffffffl;

}
