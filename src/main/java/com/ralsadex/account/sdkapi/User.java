/*
 * Account profile returned with a token: name, source type, contact details, activation flag,
 * avatar URL and nickname. toString writes it as a JSON object and createFrom reads the same keys
 * back, which is how Token keeps the user in its cache bundle.
 */
package com.ralsadex.account.sdkapi;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    //---账号来源类型定义---

    /** 账号来源:本平台账号 */
    public final static int ACCOUNT_FROM_SELF	 = 0x00;
    /** 账号来源:新浪微博账号 */
    public final static int ACCOUNT_FROM_WEIBO = 0x01;
    /** 账号来源:QQ账号 */
    public final static int ACCOUNT_FROM_QQ = 0x02;
    /** 账号来源:微信账号 */
    public final static int ACCOUNT_FROM_WEIXIN = 0x03;
    /** 账号来源:facebook账号 */
    public final static int ACCOUNT_FROM_FB = 0x04;
    /** 账号来源:twitter账号 */
    public final static int ACCOUNT_FROM_TWITTER = 0x05;
    /** 账号来源:Google账号 */
    public final static int ACCOUNT_FROM_GOOGLE = 0x06;
    /** 账号来源:乐蛙账号 */
    public final static int ACCOUNT_FROM_LEWA = 0x07;

    /**
     * JSON keys shared by toString and createFrom; changing one breaks reading users cached under
     * the old key.
     */
    private static final String ACCOUNT_NAME_KEY = "account_name";
    private static final String ACCOUNT_TYPE_KEY = "account_from_type";
    private static final String EMAIL_KEY       = "email";
    private static final String PHONE_KEY       = "phone";
    private static final String ACTIVATED_KEY   = "activated";
    private static final String HEAD_ICON_KEY   = "headIcon";
    private static final String NICK_NAME       = "nickName";

    public final String  accountName;
    public final int accountFromType;
    public final String  email;
    public final String  phone;
    public final boolean isActivated;
    public final String  headIconUrl;
    public final String nickName;

    public User(String accountName, int accountFromType, String email, String phone, boolean isActivated, String headIconUrl, String nickName) {
        this.accountName = accountName;
        this.accountFromType = accountFromType;
        this.email = email;
        this.phone = phone;
        this.isActivated = isActivated;
        this.headIconUrl = headIconUrl;
        this.nickName = nickName;
    }

    /**
     * Missing keys give defaults rather than errors: empty strings, false for activated, and 0
     * (ACCOUNT_FROM_SELF) for the account type. A user written with a null email therefore comes
     * back with an empty email, because org.json's put drops a key whose value is null.
     */
    static User createFrom(JSONObject jsonObject){
        final String accountName = jsonObject.optString(ACCOUNT_NAME_KEY);
        final String email = jsonObject.optString(EMAIL_KEY);
        final String phone = jsonObject.optString(PHONE_KEY);
        final boolean isActivated = jsonObject.optBoolean(ACTIVATED_KEY);
        final int accountType = jsonObject.optInt(ACCOUNT_TYPE_KEY);
        final String headIconUrl = jsonObject.optString(HEAD_ICON_KEY);
        final String nickName =  jsonObject.optString(NICK_NAME);


        return new User(accountName, accountType, email, phone, isActivated, headIconUrl, nickName);
    }

    @Override
    public String toString() {
        JSONObject data = new JSONObject();
        try {
            data.put(ACCOUNT_NAME_KEY, accountName);
            data.put(EMAIL_KEY, email);
            data.put(PHONE_KEY, phone);
            data.put(ACTIVATED_KEY, isActivated);
            data.put(ACCOUNT_TYPE_KEY,accountFromType);
            data.put(HEAD_ICON_KEY, headIconUrl);
            data.put(NICK_NAME, nickName);
            return data.toString();
        } catch (JSONException e) {
            // An empty object read by createFrom gives a user with an empty account name, which
            // Token.isInvalid rejects.
            return "{}";
        }
    }
}
