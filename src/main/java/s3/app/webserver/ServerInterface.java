/*
 * Wraps each server call the app makes as a method. Each builds a WebParameter for class
 * Application and a named method, adds the user's phone number and other fields, and reads the
 * reply through WebData.getText, which posts and retries. A single shared instance is reached
 * through getInstance. setContext supplies the Context used for the package name and version, and
 * getCacheTabMenu keeps its parsed menu, which nothing here clears. Most calls return the raw
 * reply string, so a request that still fails after retries comes back as the text "error" rather
 * than an exception.
 */
package s3.app.webserver;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import s3.app.UserContext;
import s3.app.utils.Util;
import s3.app.utils.WebData;
import s3.app.utils.WebParameter;

import s3app.Config;

public class ServerInterface {

    /**
     * Static, so setContext affects the singleton. While it is null, getCacheTabMenu leaves out
     * pname and pcode.
     */
    private static Context mCtx;

    private JSONArray mJsonArray = null;
    private String mJsonStr = null;
    private JSONObject mTabMenuJson = null;

    public static ServerInterface getInstance() {
        return ServerInterface.SingletonHolder.singleton;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and exactly once, with thread safety coming from class initialization.
     */
    private static final class SingletonHolder {
        static final ServerInterface singleton = new ServerInterface();
    }


    public static void setContext( Context ctx ) {
        mCtx = ctx;
    }

    public boolean isServerOK() {

        boolean result = false;

        try {
            WebParameter p = new WebParameter(Config.API_URL, "Application", "isServerOK");
            WebData w = new WebData(p);
            w.getText();
            // The match ignores case, so "ok" also counts, and any exception gives false.
            result = w.getText().toUpperCase().equals("OK");
        } catch (Exception e) {
        }

        return result;
    }

    /** getCacheTabMenu
     * 메뉴 정보
     */
    public JSONObject getCacheTabMenu() {

        // A successful parse is reused for later calls. After a failure the field stays null, so
        // the next call asks the server again. resetCache does not clear this field.
        if( mTabMenuJson != null ) return mTabMenuJson;

        WebParameter p = new WebParameter(Config.API_URL, "Application", "getTabMenuHttps");
        // WebParameter.setParameter encrypts this value and sends it under the encp name.
        p.setParameter("mphone", UserContext.sUserPhoneNumber);

        if( Config.CLIENT_ID != null ) {
            p.setParameter("regId", Config.CLIENT_ID);
        }
        p.setParameter("mlgid", UserContext.sLGID);

        if( mCtx != null ) {
            p.setParameter("pname", Util.getAppPkgName(mCtx));
            p.setParameter("pcode", ""+Util.getAppPkgVersionCode(mCtx));
        }

        WebData w = new WebData(p);
        try {
            String jsonStr = w.getText();


            mTabMenuJson = new JSONObject( jsonStr );
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return mTabMenuJson;
    }

    /**
     * Parses the reply's location array and also keeps it in mJsonArray, which resetCache clears.
     */
    private JSONArray getJson(String jsonStr) throws Exception {
        mJsonArray = new JSONObject( jsonStr ).getJSONArray("location");
        return mJsonArray;
    }

    public void resetCache() {
        mJsonStr = null;
        mJsonArray = null;
    }

    public JSONArray getAdImgJSON() throws Exception {
        WebParameter p = new WebParameter(Config.API_URL, "Application", "getAdImg");
        WebData w = new WebData(p);
        String jsonStr = w.getText();

        return w.getJSONData(jsonStr);
    }

    public String getShareLink() throws Exception{

        WebParameter p = new WebParameter(Config.API_URL, "Application", "getShareLink");
        WebData w = new WebData(p);

        return w.getText();
    }

    public boolean isNeedToUpdatePkg() throws Exception {

        WebParameter p = new WebParameter(Config.API_URL, "Application", "isNeedToUpdatePkg");
        p.setParameter("currentversion", Config.APP_VERSION+"");
        WebData w = new WebData(p);

        // The match is exact and case-sensitive, so "True", or the "error" marker after failed
        // retries, both mean no update.
        return w.getText().equals("true");
    }

    public String getAdImgPath() throws Exception {

        WebParameter p = new WebParameter(Config.API_URL, "Application", "getAdImgPath");
        WebData w = new WebData(p);

        String imgPath = w.getText();
        return imgPath;
    }

    public String getAdImgLinkURL() throws Exception {

        WebParameter p = new WebParameter(Config.API_URL, "Application", "getAdImgLinkURL");
        WebData w = new WebData(p);

        return w.getText();
    }

    /**
     * The numbers are sent as decimal text; for example, index 3 becomes uid=3.
     */
    public String setAdRevealCnt(int index, int revealCnt) throws Exception {

        WebParameter p = new WebParameter(Config.API_URL, "Application", "setAdRevealCnt");
        p.setParameter("mphone", UserContext.sUserPhoneNumber);
        p.setParameter("uid", index+"");
        p.setParameter("reveal", revealCnt+"");

        WebData w = new WebData(p);
        String result = w.getText();

        return result;
    }

    public String getTermAgreement() throws Exception {

        WebParameter p = new WebParameter(Config.API_URL, "Application", "getTermAgreement");
        p.setParameter("mphone", UserContext.sUserPhoneNumber);

        WebData w = new WebData(p);
        String result = w.getText();

        return result;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing ServerInterface.
     */
    public class TabMenuInfo {
        public String mName = "";
        public String mUrl = "";
    }

    public String setTermAgreement() throws Exception {

        WebParameter p = new WebParameter(Config.API_URL , "Application", "setTermAgreement");
        p.setParameter("mphone", UserContext.sUserPhoneNumber);

        WebData w = new WebData(p);
        mJsonStr = w.getText();

        return mJsonStr;

    }

    public String setExLoginAccountInfo(String authHost, String userid, String nickname, String email, String thumbnail) throws Exception {

        WebParameter p = new WebParameter(Config.API_URL , "Application", "setExLoginAccountInfo");

        // Nulls become empty strings because JSONObject.put with a null value removes the key, so
        // the server would otherwise not see email or thumbnail at all.
        if (email == null) {
            email = "";
        }

        if (thumbnail == null) {
            thumbnail = "";
        }

        JSONObject obj = new JSONObject();
        obj.put("mphone", UserContext.sUserPhoneNumber);
        obj.put("authhost", authHost);
        obj.put("userid", userid);
        obj.put("nickname", nickname);
        obj.put("email", email);
        obj.put("thumbnail", thumbnail);
        if( Config.CLIENT_ID != null ) {
            obj.put("regId", Config.CLIENT_ID);
        }

        // The whole JSON, phone number included, is encrypted and sent as the single auc field.
        String accountInfo = obj.toString();
        try {
            accountInfo = Util.encrypt(accountInfo);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        p.setParameter("auc", accountInfo);

        WebData w = new WebData(p);
        return w.getText();

    }

    public String setAcquiredItemInfo(String itemName) throws Exception {

        WebParameter p = new WebParameter(Config.API_URL , "Application", "setAcquiredItemInfo");

        p.setParameter("mphone", UserContext.sUserPhoneNumber);
        p.setParameter("sku", itemName);

        WebData w = new WebData(p);
        // Stored in mJsonStr as well as returned; resetCache clears it.
        mJsonStr = w.getText();

        return mJsonStr;
    }

    public String setAcquiredItemInfo(Purchase purchase) throws Exception {

        WebParameter p = new WebParameter(Config.API_URL , "Application", "setAcquiredItemAllInfo");

        p.setParameter("mphone", UserContext.sUserPhoneNumber);
        p.setParameter("sku", purchase.getSku());
        p.setParameter("oid", purchase.getOrderId());
        // The purchase time and state are numbers, sent as text.
        p.setParameter("ptime", purchase.getPurchaseTime() + "");
        p.setParameter("ptoken", purchase.getPurchaseToken());
        p.setParameter("pstate", purchase.getPurchaseState() + "");


        if( Config.CLIENT_ID != null ) {
            p.setParameter("regId", Config.CLIENT_ID);
        }

        WebData w = new WebData(p);
        mJsonStr = w.getText();

        return mJsonStr;
    }

    public List<String> getIAPProductList () throws Exception {
        WebParameter p = new WebParameter(Config.API_URL , "Application", "getIAPProductList");
        p.setParameter("mphone", UserContext.sUserPhoneNumber);

        WebData w = new WebData(p);
        String jsonStr = w.getText();

        // Entries are not trimmed and trailing empty entries are dropped: "a, b," gives ["a", "
        // b"], and an empty reply gives one empty string. Arrays.asList returns a fixed-size list,
        // so callers cannot add or remove items.
        String[] productList = jsonStr.split(",");
        List<String> iapProductList = Arrays.asList(productList);

        return iapProductList;
    }

}
