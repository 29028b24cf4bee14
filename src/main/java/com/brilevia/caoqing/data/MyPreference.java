/*
 * Persists the user's profile, counters, flags and session values in a private SharedPreferences
 * file named user. getInstance creates the one shared instance and opens the file and a single
 * editor, which every persisting setter reuses. Each such setter writes one key and calls commit,
 * so the value is on disk before it returns. Each getter but getVipTags reads one key with a
 * default, taken from a literal or from an instance field. Some keys are built from ids the caller
 * passes in rather than from fixed names.
 */
package com.brilevia.caoqing.data;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

    public static MyPreference userP;
    /**
     * sp and ed are static and set only in getInstance. The private constructor means no instance
     * method can run before they exist.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor ed;
    private static String fileName = "user";
    private static Context con;


    /*
     * getInstance: get instance of MyPreference and instantiate sp and ed
     * @param context context in which this method is called
     * @return MyPreference instance of MyPreference itself
     */
    public static MyPreference getInstance(Context context) {
        // Only the first call opens the file. Later calls return the same instance and ignore
        // their context argument, so con stays the context from that first call.
        if (userP == null) {
            userP = new MyPreference();
            con = context;
            // MODE_PRIVATE keeps the file readable only by this app.
            sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            ed = sp.edit();
        }
        return userP;
    }

    private MyPreference() {
    }


    public String getPromoBalance(){
        // Balances are stored as strings, and an absent key yields "0.0".
        return sp.getString("promoBalance","0.0");
    }
    public void setPromoBalance(String promoBalance){
        ed.putString("promoBalance", promoBalance);
        // commit writes synchronously and returns whether it succeeded; here, as in each setter
        // below, that result is not checked.
        ed.commit();
    }

    public void setHostMode(boolean hostMode){
        ed.putBoolean("hostMode", hostMode);
        ed.commit();
    }

    public boolean isHostMode(){
        return sp.getBoolean("hostMode", false);
    }

    public void setOccupation(String occupation) {
        ed.putString("occupation", occupation);
        ed.commit();
    }

    public String getOccupation() {
        return sp.getString("occupation", "");
    }

    public void setCity(String city) {
        ed.putString("city", city);
        ed.commit();
    }

    public String getCity() {
        return sp.getString("city", "");
    }

    /**
     * Held only in memory and never written to the file, so a new process starts with null until
     * setVipTags runs again.
     */
    private String[] vipTags;
    public String[] getVipTags() {
        return vipTags;
    }
    public void setVipTags(String[] tags) {
        vipTags = tags;
    }

    public String getSourceId() {
        return sp.getString("sourceId", "");
    }
    public void setSourceId(String sourceId) {
        ed.putString("sourceId", sourceId);
        ed.commit();
    }

    /**
     * This field is never assigned, so getMinimumCharge returns null when the key was never set.
     * connectAccount, registered, birthday, userTags, email and headImg behave the same way
     * through their null-initialised fields.
     */
    private String minimumCharge;
    public String getMinimumCharge() {
        return sp.getString("minimumCharge", minimumCharge);
    }
    public void setMinimumCharge(String minimumCharge) {
        ed.putString("minimumCharge", minimumCharge);
        ed.commit();
    }


    public String getDefaultCurrency() {
        // An absent key falls back to the currency code CAD.
        return sp.getString("defaultCurrency", "CAD");
    }
    public void setDefaultCurrency(String defaultCurrency) {
        ed.putString("defaultCurrency", defaultCurrency);
        ed.commit();
    }

    private String connectAccount;
    public String getConnectAccount() {
        return sp.getString("connectAccount", connectAccount);
    }
    public void setConnectAccount(String connectAccount) {
        ed.putString("connectAccount", connectAccount);
        ed.commit();
    }

    /**
     * Fields like this one only supply the read default. setNewActivity writes the preference, not
     * the field, so the field keeps its initial value.
     */
    private boolean newActivity = false;
    public boolean newActivity() {
        return sp.getBoolean("newActivity", newActivity);
    }
    public void setNewActivity(boolean newActivity) {
        ed.putBoolean("newActivity", newActivity);
        ed.commit();
    }

    public String getStripeToken() {
        return sp.getString("stripeToken", "");
    }
    public String getBalance() {
        return sp.getString("balance", "0.0");
    }
    public void setBalance(String balance) {
        ed.putString("balance", balance);
        ed.commit();
    }

    private int notification = 0;
    public int getNotification() {
        return sp.getInt("notification", notification);
    }
    public void setNotification(int notification) {
        ed.putInt("notification", notification);
        ed.commit();
    }

    private int numOfMyCircles = 0;
    public int getNumOfMyCircles() {
        return sp.getInt("numOfMyCircles", numOfMyCircles);
    }
    public void setNumOfMyCircles(int numOfMyCircles) {
        ed.putInt("numOfMyCircles", numOfMyCircles);
        ed.commit();
    }

    private int numOfFollowing = 0;
    public int getNumOfFollowing() {
        return sp.getInt("numOfFollowing", numOfFollowing);
    }
    public void setNumOfFollowing(int numOfFollowing) {
        ed.putInt("numOfFollowing", numOfFollowing);
        ed.commit();
    }

    private String registered;
    public String getRegistered() {
        return sp.getString("registered", registered);
    }
    public void setRegistered(String registered) {
        ed.putString("registered", registered);
        ed.commit();
    }

    /**
     * Default for getIndexApiRequestCount, returned for a user id that has no stored count.
     */
    private String indexApiRequestCount = "0";
    public void setStripeToken(String stripeToken) {
        ed.putString("stripeToken", stripeToken);
        ed.commit();  }

    /**
     * The bare user id is the key, in the same key space as the fixed names and the activity ids
     * of getActivityCommentNum. For user id 42, the count sits under key 42 while its init flag
     * sits under init_42.
     */
    public String getIndexApiRequestCount(String userId) {
        return sp.getString(userId, indexApiRequestCount);
    }
    public void setIndexApiRequestCount(String userId, String count) {
        ed.putString(userId, count);
        ed.commit();
    }

    public String getDesc() {
        return sp.getString("desc", "");
    }
    public void setDesc(String desc) {
        ed.putString("desc", desc);
        ed.commit();
    }

    public String getSex() {
        return sp.getString("sex", "");
    }
    public void setSex(String sex) {
        ed.putString("sex", sex);
        ed.commit();
    }

    private String birthday;
    public String getBirthday() {
        return sp.getString("birthday", birthday);
    }
    public void setBirthday(String birthday) {
        ed.putString("birthday", birthday);
        ed.commit();
    }

    private String userTags;
    public String getUserTags() {
        return sp.getString("userTags", userTags);
    }
    public void setUserTags(String tags) {
        ed.putString("userTags", tags);
        ed.commit();
    }

    private String email;
    public String getEmail() {
        return sp.getString("email", email);
    }
    public void setEmail(String email) {
        ed.putString("email", email);
        ed.commit();
    }


    private boolean isFirstOpen = true;
    /**
     * Defaults to true, so a fresh install reads as first open until setFirstOpen(false) is
     * stored.
     */
    public boolean isFirstOpen() {
        return sp.getBoolean("isFirstOpen", isFirstOpen);
    }
    public void setFirstOpen(boolean isFirstOpen) {
        ed.putBoolean("isFirstOpen", isFirstOpen);
        ed.commit();
    }

    public boolean isInitById(String userId) {
        // Keyed apart from the index request count, which the bare user id holds.
        return sp.getBoolean("init_" + userId, false);
    }
    public void setInitById(String userId, boolean isInit) {
        ed.putBoolean("init_" + userId, isInit);
        ed.commit();
    }

    private boolean isGetUserInfo = false;
    public boolean isGetUserInfo() {
        return sp.getBoolean("isGetUserInfo", isGetUserInfo);
    }
    public void setGetUserInfo(boolean isGetUserInfo) {
        ed.putBoolean("isGetUserInfo", isGetUserInfo);
        ed.commit();
    }

    public String getUid() {
        return sp.getString("uid", "");
    }
    public void setUid(String uid) {
        ed.putString("uid", uid);
        ed.commit();
    }

    public String getName() {
        return sp.getString("name", "");
    }
    public void setName(String name) {
        ed.putString("name", name);
        ed.commit();
    }

    private String headImg;
    public String getHeadImg() {
        return sp.getString("headImg", headImg);
    }
    public void setHeadImg(String headImg) {
        ed.putString("headImg", headImg);
        ed.commit();
    }

    /**
     * Stored with putFloat and read with getFloat. Reading this key as any other type throws
     * ClassCastException.
     */
    private float vip = 0;
    public float getVip() {
        return sp.getFloat("vip", vip);
    }
    public void setVip(float vip) {
        ed.putFloat("vip", vip);
        ed.commit();
    }

    private boolean isSetting = false;
    public boolean isSetting() {
        return sp.getBoolean("isSetting", isSetting);
    }
    public void setSetting(boolean isSetting) {
        ed.putBoolean("isSetting", isSetting);
        ed.commit();
    }

    private boolean isInit = false;
    public boolean isInit() {
        // A single flag under key isInit, separate from the per-user init_ keys of isInitById.
        return sp.getBoolean("isInit", isInit);
    }
    public void setInit(boolean isInit) {
        ed.putBoolean("isInit", isInit);
        ed.commit();
    }

    private int languageChinese = 0;
    public int getLanguageChinese() {
        return sp.getInt("languageChinese", languageChinese);
    }
    public void setLanguageChinese(int languageChinese) {
        ed.putInt("languageChinese", languageChinese);
        ed.commit();
    }

    private int languageEnglish = 0;
    public int getLanguageEnglish() {
        return sp.getInt("languageEnglish", languageEnglish);
    }
    public void setLanguageEnglish(int languageEnglish) {
        ed.putInt("languageEnglish", languageEnglish);
        ed.commit();
    }

    /**
     * An absent token reads as the literal string default, not as empty or null.
     */
    private String rCloudToken = "default";
    public String getrCloudToken() {
        return sp.getString("rCloudToken", rCloudToken);
    }
    public void setrCloudToken(String rCloudToken) {
        ed.putString("rCloudToken", rCloudToken);
        ed.commit();
    }

    private String lat;
    public String getLat() {
        return sp.getString("lat", "0");
    }
    public void setLat(String lat) {
        // Null or empty input is stored as "0". So setLat(null) followed by getLat gives "0", the
        // same as when nothing was ever set.
        if (lat == null || lat.isEmpty()) {
            lat = "0";
        }
        ed.putString("lat", lat);
        ed.commit();
    }

    private String lng;
    public String getLng() {
        return sp.getString("lng", "0");
    }
    public void setLng(String lng) {
        // Same normalisation as setLat: null or empty becomes "0".
        if (lng == null || lng.isEmpty()) {
            lng = "0";
        }
        ed.putString("lng", lng);
        ed.commit();
    }

    private String createNewMsgNum = "0";
    public String getCreateNewMsgNum() {
        return sp.getString("createNewMsgNum", createNewMsgNum);
    }
    public void setCreateNewMsgNum(String createNewMsgNum) {
        ed.putString("createNewMsgNum", createNewMsgNum);
        ed.commit();
    }

    private String historyNewMsgNum = "0";
    public String getHistoryNewMsgNum() {
        return sp.getString("historyNewMsgNum", historyNewMsgNum);
    }
    public void setHistoryNewMsgNum(String historyNewMsgNum) {
        ed.putString("historyNewMsgNum", historyNewMsgNum);
        ed.commit();
    }

    private int tradeIndex = 0;
    public int getTradeIndex() {
        return sp.getInt("tradeIndex", tradeIndex);
    }
    public void setTradeIndex(int tradeIndex) {
        ed.putInt("tradeIndex", tradeIndex);
        ed.commit();
    }

    private boolean isNotice = false;
    public boolean isNotice() {
        return sp.getBoolean("isNotice", isNotice);
    }
    public void setNotice(boolean isNotice) {
        ed.putBoolean("isNotice", isNotice);
        ed.commit();
    }

    private boolean isStartFromIndex = false;
    public boolean isStartFromIndex() {
        return sp.getBoolean("isStartFromIndex", isStartFromIndex);
    }
    public void setStartFromIndex(boolean isStartFromIndex) {
        ed.putBoolean("isStartFromIndex", isStartFromIndex);
        ed.commit();
    }

    private String activityCommentNum;
    /**
     * The activity id itself is the key, sharing the file's key space with every other entry. An
     * unknown id returns an empty string.
     */
    public String getActivityCommentNum(String activityId) {
        return sp.getString(activityId, "");
    }
    public void setActivityCommentNum(String activityId, String value) {
        ed.putString(activityId, value);
        ed.commit();
    }


    private String sessionKey = "";
    public String getSessionKey() {
        return sp.getString("sessionKey", sessionKey);
    }
    public void setSessionKey(String sessionKey) {
        ed.putString("sessionKey", sessionKey);
        ed.commit();
    }

    private boolean isEncrypt = false;
    /**
     * The preference key is encrypt, not isEncrypt as the method and field names suggest.
     */
    public boolean isEncrypt() {
        return sp.getBoolean("encrypt", isEncrypt);
    }
    public void setEncrypt(boolean encrypt) {
        ed.putBoolean("encrypt", encrypt);
        ed.commit();
    }

    private String actualOrVirtual = "0";
    /**
     * An absent key reads as the string "0".
     */
    public String getActualOrVirtual() {
        return sp.getString("actualOrVirtual", actualOrVirtual);
    }
    public void setActualOrVirtual(String actualOrVirtual) {
        ed.putString("actualOrVirtual", actualOrVirtual);
        ed.commit();
    }

    private String sid = "";
    public String getSid() {
        return sp.getString("sid", sid);
    }
    /**
     * The default field account is declared below, but instance fields are initialised at
     * construction, so it is already "" here.
     */
    public String getAccount() {
        return sp.getString("account", account);
    }

    private String account = "";
    public void setAccount(String account) {
        ed.putString("account", account);
        ed.commit();
    }
    public void setSid(String sid) {
        ed.putString("sid", sid);
        ed.commit();
    }

    private String did = "";
    public String getDid() {
        return sp.getString("did", did);
    }
    public void setDid(String did) {
        ed.putString("did", did);
        ed.commit();
    }

    // 总登录状态
    private boolean isLogin = false;
    public boolean isLogin() {
        return sp.getBoolean("isLogin", isLogin);
    }
    public void setLogin(boolean isLogin) {
        ed.putBoolean("isLogin", isLogin);
        ed.commit();
    }



    /**
     * Picks the editor method by runtime type: Boolean, String, Integer or Float. Any other value,
     * including null or a Long, writes nothing, yet commit still runs. For example, putData("vip",
     * 2.5f) stores a float, while putData("vip", 2.5) passes a Double and stores nothing.
     */
    private void putData(String key, Object value) {
        if (value instanceof Boolean)
            ed.putBoolean(key, (Boolean) value);
        else if (value instanceof String)
            ed.putString(key, value.toString());
        else if (value instanceof Integer)
            ed.putInt(key, (Integer) value);
        else if (value instanceof Float)
            ed.putFloat(key, (Float) value);
        ed.commit();
    }
}
