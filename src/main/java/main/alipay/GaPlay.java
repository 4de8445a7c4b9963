/*
 * Runs Google Play in-app billing through an IabHelper and reports each step to one
 * OnFinishListener as an integer code. setmHelper stores the helper and listener and calls setup,
 * which checks Play services, starts the helper, then queries the inventory; any owned consumable
 * is consumed and credited by saveData. A purchase goes in two steps: startAlipay creates a server
 * order on a background thread, then onAlipayBySDK launches the purchase flow with that order as
 * payload. A finished purchase is reported to the server by sendServer and then consumed. An order
 * the server did not confirm is stored in SharedPreferences; readData reloads it, and startAlipay
 * resubmits it before creating a new order.
 */
package main.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.trivialdrivesample.util.IabHelper;
import android.trivialdrivesample.util.IabResult;
import android.trivialdrivesample.util.Inventory;
import android.trivialdrivesample.util.Purchase;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mirivex.MD5;
import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XVal;

import java.util.Arrays;
import java.util.List;

import main.box.data.DRemberValue;
import main.disanfang.MToast;
import main.rbrs.XGameValue;
import main.zhangyue.MyUtils;

/**
 * 谷歌内付
 *
 */
public class GaPlay {
    /**
     * Order id still waiting for server confirmation. sendServer sets it at the start and clears
     * it on success, and while it is non-empty startAlipay resubmits instead of creating a new
     * order.
     */
    public String failOrderString;
    public IabHelper mHelper;
    /**
     * Shared instance, built by getInstance and dropped by dispose, so the next getInstance builds
     * a new one.
     */
    private static GaPlay gaPlay;
    /**
     * Receives every status code. setmHelper, startAlipay and onAlipayBySDK each replace it, so
     * later callbacks reach the most recently supplied listener.
     */
    private OnFinishListener finishListener;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final int TANK_MAX = 4;
    String TAG = "GaPlay";
    boolean mIsPremium = false;
    boolean mSubscribedToInfiniteGas = false;

    /**
     * Codes passed to onFinish: positive values mean progress or success, negative values mean
     * failure.
     */
    public static final int finishInitializationOk = 1;//构造初始完成
    public static final int finishConsumptionSuccess = 2;//本地消耗成功
    public static final int finishBuyGasSuccess = 3;//购买商品成功
    public static final int finishSuccessSendServer = 4;//发送成功
    public static final int finishSuccessCreateOrder = 5;//创建订单成功
    public static final int finishNoBilling = -1;// 构造初始有问题
    public static final int finishNoCheckBoughtFail = -2;//已购查询失败
    public static final int finishConsumptionFail = -3;//本地消耗失败
    public static final int finishNoGooglePlay = -4;//没有谷歌服务
    public static final int finishFailSendServer = -5;//发送失败

    boolean isAlreadyBuy;
    /**
     * code, token and ts are fetched once and reused while non-empty; order, price and goods_name
     * come from the server's order creation.
     */
    private String order;
    private String goodsId;
    private String token;
    private String code;
    private String price;
    private String goods_name;
    private String ts;
    private String uid;
    private String orderIdMer;
    MHttpUtils mHttpUtils = new MHttpUtils();//网络

    /**
     * uid is the MD5 digest of the MAC from MyUtils.getMac, or of a fixed fallback when that is
     * null, so the server gets a digest rather than the raw MAC.
     */
    private GaPlay() {
        uid = MyUtils.getMac();
        if (uid == null) {
            uid = "123456";
        }
        uid = MD5.getMessageDigest(uid.getBytes());
    }

    /**
     * Creates the instance on the first call or after dispose, otherwise returns the existing one.
     */
    public static GaPlay getInstance() {

        if (gaPlay == null) {
            gaPlay = new GaPlay();
        }
        return gaPlay;
    }

    public String getBase64EncodedPublicKey() {
        return base64EncodedPublicKey;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    /**
     * Must run before any other billing call, because the other methods use mHelper without a null
     * check; setup starts straight away.
     */
    public void setmHelper(IabHelper mHelper, OnFinishListener finishListener) {
        this.mHelper = mHelper;
        this.finishListener = finishListener;
        mHelper.enableDebugLogging(true);
        setup();
    }

    /**
     * When Play services are missing, checkPlayServices has already reported finishNoGooglePlay
     * and nothing else happens. A failed setup reports finishNoBilling; a successful one goes on
     * to the inventory query.
     */
    public void setup() {
        if (checkPlayServices()) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        if (finishListener != null) {
                            finishListener.onFinish(finishNoBilling);
                        }
                    } else {
                        queryOrder();
                    }
                }
            });
        }
    }

    public void queryOrder() {
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    /**
     * Any result other than SUCCESS returns false and reports finishNoGooglePlay. A resolvable
     * error also shows the system dialog, which casts XVal.context to Activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(XVal.context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog((Activity) XVal.context, PLAY_SERVICES_RESOLUTION_REQUEST, resultCode).show();
                if (finishListener != null) {
                    finishListener.onFinish(finishNoGooglePlay);
                }
            } else {
                Log.i("DSDS", "This device is not supported");
                if (finishListener != null) {
                    finishListener.onFinish(finishNoGooglePlay);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Ignores callbacks that arrive after dispose. It consumes at most one owned item per query,
     * checked in the order gas, google_hougong_1, google_hougong_10, google_hougong_30; the
     * consume callback then reports the result. Only when none is owned does it report
     * finishInitializationOk. For example, owning both _10 and _30 consumes only _10 on this pass.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                if (finishListener != null) {
                    finishListener.onFinish(finishNoCheckBoughtFail);
                }
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            // Listing the owned SKUs is logging only, so any exception here is swallowed and the
            // checks below still run.
            try {
                List<String> keyList = inventory.getAllOwnedSkus();
                List<Purchase> valueList = inventory
                        .getAllPurchases();
                if (keyList != null) {
                    Log.d("DSDS", ("keys:" + Arrays.toString(keyList.toArray())));
                }
                if (valueList != null) {
                    Log.d("DSDS", ("values::" + Arrays.toString(valueList
                            .toArray())));
                }
            } catch (Exception e) {
            }
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE_GAS);
            mSubscribedToInfiniteGas = (infiniteGasPurchase != null &&
                    verifyDeveloperPayload(infiniteGasPurchase));
            Log.d(TAG, "User " + (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE")
                    + " infinite gas subscription.");
            // An infinite-gas subscription fills the tank to TANK_MAX, which is 4.
            if (mSubscribedToInfiniteGas)
                mTank = TANK_MAX;

            Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_GAS),
                        mConsumeFinishedListener);
                return;
            }

            gasPurchase = inventory.getPurchase("google_hougong_1");
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                return;
            }
            gasPurchase = inventory.getPurchase("google_hougong_10");
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                return;
            }
            gasPurchase = inventory.getPurchase("google_hougong_30");
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                return;
            }
            setWaitScreen(false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            if (finishListener != null) {
                finishListener.onFinish(finishInitializationOk);
            }
        }
    };

    /**
     * All network work runs on a new thread, so onFinish is called off the main thread. If an
     * unconfirmed order is pending, it is resent and no new order is created, so the listener gets
     * 4 or -5 instead of 5. Every failure here reports finishConsumptionFail.
     */
    public void startAlipay(OnFinishListener fin, final String buyID) {
        this.finishListener = fin;
        new Thread(new Runnable() {//获取token 创建订单

            @Override
            public void run() {
                if (TextUtils.isEmpty(XGameValue.urlForGenerate)) {
                    MyUtils.getUrlByServer();//手动获取下
                }
                if (TextUtils.isEmpty(code)) {
                    code = mHttpUtils.getCode("739209", uid);
                    if (TextUtils.isEmpty(code)) {
                        Log.d("DSDS", "失败了啊code");
                        show("获取code失败");

                        finishListener.onFinish(finishConsumptionFail);
                        return;
                    }
                }
                // token and ts come back together as result[0] and result[1], so if either is
                // empty both are fetched again.
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ts)) {
                    String[] result = mHttpUtils.getUserATs("739209");
                    if (result == null) {
                        Log.d("DSDS", "失败了啊userATs");
                        show("获取token失败");

                        finishListener.onFinish(finishConsumptionFail);
                        return;
                    }
                    token = result[0];
                    ts = result[1];
                }
                if (!TextUtils.isEmpty(failOrderString)) {
                    sendServer(finishListener);//有旧订单就先提交旧的
                    return;
                }

                // The reply is read as order id, price and goods name, in that order.
                String[] result = mHttpUtils.getGenerateOrder(code, token, "739209", ts, uid, buyID);
                if (result == null) {
                    Log.d("DSDS", "result");
                    show("创建订单失败");

                    finishListener.onFinish(finishConsumptionFail);
                    return;
                }
                show("创建订单成功");

                order = result[0];
                price = result[1];
                goods_name = result[2];

                finishListener.onFinish(finishSuccessCreateOrder);
            }
        }).start();
    }


    /**
     * Needs a successful startAlipay first, because order is passed as the purchase's developer
     * payload and sendServer later parses price. If the helper throws IllegalStateException, a
     * retry toast is shown (traditional or simplified characters, chosen by
     * XGameValue.IsUserBitmapFont) and the listener is not called.
     */
    public void onAlipayBySDK(String sku, String buyID, OnFinishListener fin) {
        this.goodsId = buyID;
        this.finishListener = fin;
        try {
            mHelper.launchPurchaseFlow((Activity) XVal.context, sku, IabHelper.ITEM_TYPE_INAPP,
                    10001, mPurchaseFinishedListener, order);
        } catch (IllegalStateException e) {
            if (XGameValue.IsUserBitmapFont) {
                MToast.showToast(XVal.context, "請在幾秒種后重試");
            } else {
                MToast.showToast(XVal.context, "请在几秒种后重试");
            }

            return;
        }
    }

    /**
     * On failure with response 7 the purchase is consumed, and every failure reports
     * finishConsumptionFail. On success, sendServer and consumption both run and each reports its
     * own code, so the listener gets two codes (4 or -5, and 2 or -3) in no fixed order.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                Log.d("DSDS", "purchase.=getResponse()" + result.getResponse());
                // Response 7: item already owned, so consume it.
                if (result.getResponse() == 7) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                if (finishListener != null) {
                    finishListener.onFinish(finishConsumptionFail);
                }

                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                if (finishListener != null) {
                    finishListener.onFinish(finishConsumptionFail);
                }
                return;
            }
            Log.d(TAG, "Purchase successful.");
            if (result.getResponse() != 7) {
                sendServer(finishListener);
            }

            Log.d(TAG, "大山的獨立包特殊處理Purchase is gas. Starting gas consumption.");
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    /**
     * On success the SKU is credited through saveData before finishConsumptionSuccess is reported.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null)
                return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                saveData(purchase.getSku());
                if (finishListener != null) {
                    finishListener.onFinish(finishConsumptionSuccess);
                }
            } else {
                if (finishListener != null) {
                    finishListener.onFinish(finishConsumptionFail);
                }
            }
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    public void setWaitScreen(boolean set) {

    }

    /**
     * Releases the helper and clears the singleton. Listener callbacks that arrive afterwards
     * return early because mHelper is null.
     */
    public void dispose() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        if (gaPlay != null)
            gaPlay = null;
    }

    public void show(String mss) {

    }

    static final String SKU_PREMIUM = "premium";
    static final String SKU_GAS = "gas";
    static final String SKU_INFINITE_GAS = "infinite_gas";
    static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhNm4w/cp1E8Kt8IJLdoQS9cGAHSL2vF7KfOmKgf7ZlKptcPVFH8fX+DOlGEiMMOrAHdsK0zJFgEWwM1gdcqCBLHqW0DoLuQydk4pjAMX9NSYD9yefWyxIPGBELV+P5viTVyMKtd6KYDboS0rrOKw0yj8wX3E+gJ5TZqBbD+j5kibQwYzjWWMxiRfr2yjYaoLQwgSp/eKz+TRx+dN/zQLlMtrmHlVCjSsNDe9g5WGglcDoj7LtU/ELqYviPY9RMqTq7v8/e0QaaYlXF5+qWrYgZsD4DsboZU3i2nqD/3i1P+GI1/YPlSSs72rl9PSUL6Faf5rGl919SYeLU2EGVmdQwIDAQAB";

    /**
     * Every SKU is passed to MyUtils.writeFlowers. Only the three google_hougong SKUs add Flowers
     * (30, 15 and 10) and log an event. For example, consuming google_hougong_10 with Flowers at
     * 100 gives 115.
     */
    private void saveData(String sku) {
        MyUtils.writeFlowers(sku);
        if (sku.equals("google_hougong_1")) {
            DRemberValue.Flowers += 30;
            TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功google_hougong_1");
        }
        if (sku.equals("google_hougong_10")) {
            DRemberValue.Flowers += 15;
            TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功google_hougong_10");
        }
        if (sku.equals("google_hougong_30")) {
            DRemberValue.Flowers += 10;
            TCAgent.onEvent(XVal.context, DRemberValue.gameName, "购买成功google_hougong_30");
        }
    }

    /**
     * failOrderString is set before the thread starts, so a startAlipay running meanwhile sees the
     * order as pending. price must parse as an int; a null or non-numeric price makes
     * Integer.valueOf throw on the worker thread, and then no code is reported.
     */
    private void sendServer(final OnFinishListener listener) {
        failOrderString = order;

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) {
                    if (TextUtils.isEmpty(XGameValue.urlPathGetCode)){
                        MyUtils.getUrlByServer();//手动获取下
                    }
                    code = mHttpUtils.getCode("739209", uid);
                    if (TextUtils.isEmpty(code)) {
                        Log.d("DSDS", "失败了啊code");
                        listener.onFinish(finishFailSendServer);
                        return;
                    }
                }
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ts)) {
                    String[] result = mHttpUtils.getUserATs("739209");
                    if (result == null) {
                        Log.d("DSDS", "失败了啊userATs");
                        listener.onFinish(finishFailSendServer);
                        return;
                    }
                    token = result[0];
                    ts = result[1];
                }

                Integer intPrice = Integer.valueOf(price);
                int resultSendServerNotify = mHttpUtils.SendServerNotify(code, token, "739209", ts, uid, order, order, intPrice, goodsId);
                // A reply of 1 counts as confirmed and clears both the in-memory and the persisted
                // pending order. Any other value persists the order for a later retry.
                if (resultSendServerNotify == 1) {
                    failOrderString = "";
                    SharedPreferences.Editor sPEdit = XVal.context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
                    sPEdit.putString("order", "");
                    sPEdit.commit();
                    listener.onFinish(finishSuccessSendServer);
                } else {
                    try {
                        failOrderString = order;
                        SharedPreferences.Editor sPEdit = XVal.context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
                        // Stored as order:price:goodsId, so order "A1", price 6 and goods "g"
                        // become "A1:6:g", which readData splits back into its three parts.
                        sPEdit.putString("order", order + ":" + intPrice + ":" + goodsId);
                        sPEdit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onFinish(finishFailSendServer);
                }
            }
        }).start();
    }

    public static String getKey() {
        return base64EncodedPublicKey;
    }

    /**
     * Reloads a pending order saved by sendServer; call it before startAlipay so the order is
     * resubmitted. An empty or missing value leaves failOrderString empty or null, and price and
     * goodsId unchanged.
     */
    public void readData() {
        failOrderString = XVal.context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("order", null);
        if (!TextUtils.isEmpty(failOrderString)) {
            String[] ss = failOrderString.split(":");
            failOrderString = ss[0];
            price = ss[1];
            goodsId = ss[2];
        }
    }

    public interface OnFinishListener {
        void onFinish(int CODE);
    }

    int mTank;

}
