/*
 * Bridges a native game layer to the Zeus platform SDK. initSdk creates the single instance and
 * holds the host Activity. Pay, purchase restore and redemption report back through
 * nativeOnPayResult, passing an IFPayCode value and a string. When DEBUG is true, those three
 * methods skip the SDK and report preset results driven by debugSuccess and
 * debugCheckPayProductID. Switch queries read remote flags, with two switch names decided by
 * channel name instead. A promotion overlay is inflated once into the Activity's content view and
 * filled asynchronously from recommend-game data.
 */
package com.garlavel.library.ares;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.gamecenter.ZeusGameService;
import com.zeus.gamecenter.data.constant.Constants;
import com.zeus.gamecenter.data.recommend.LoadRecommendDataCallback;
import com.zeus.gamecenter.data.recommend.RecommendGame;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;

import java.util.List;

public class IFAres {
    public static String TAG = "IFAres.class";

    /**
     * Assigned only inside initSdk; until then getInstance returns null.
     */
    protected static IFAres instance;

    public boolean DEBUG = false;

    /**
     * Only read in DEBUG mode, where pay and useRedemptionCode report PURCHASE_SUCCESS when true
     * and PURCHASE_FAILD when false.
     */
    public boolean debugSuccess = true;

    protected Activity context = null;

    // 是否开放支付接口
    public boolean hasCopyRight = true;

    /**
     * Reported as restored by checkPay in DEBUG mode, together with the fixed id "5", so a debug
     * restore yields two success callbacks.
     */
    public String debugCheckPayProductID = "4";

    /**
     * Logs and returns null before initSdk has run, so callers must check for null rather than
     * expect lazy creation.
     */
    public static synchronized IFAres getInstance() {
        if (instance == null) {
            Log.e(TAG, "getInstance: failed , you must call this method after initSdk");
            return null;
        }
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls, even with a different Activity, change
     * nothing, so context stays the first Activity for the life of the process.
     */
    public static synchronized void initSdk(Activity activity) {
        if (instance == null) {
            instance = new IFAres();
            instance.context = activity;
            instance.init();
            Log.i("IFAres Log", "initSdk--->");
        }
    }

    /**
     * nativeInit runs here, before initSdk assigns context and calls init, so the native side is
     * set up before any SDK call is made.
     */
    private IFAres() {
        nativeInit();
    }

    /**
     * The ints 10, 11 and 33 are what the native side receives as the first argument of
     * nativeOnPayResult, so both sides must agree on them.
     */
    enum IFPayCode {
        PURCHASE_SUCCESS(10),
        PURCHASE_FAILD(11),
        PURCHASE_CANCEL(33), ;

        private int _value;

        IFPayCode(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }
    }





    public void init() {
        Log.i("IFAres Log", "AresPlatform init SDK");
        ZeusPlatform.getInstance().init(context);
    }

    /**
     * Restores purchases. In DEBUG mode it reports two fixed ids. Otherwise it queries paid orders
     * and reports each product id as a success. A failed query reports nothing, so the native side
     * gets no callback in that case.
     */
    public void checkPay() {
        if (context == null) {
            Log.i(TAG, "context obj is null");
            return;
        }
        if (DEBUG) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "恢复购买成功!", Toast.LENGTH_LONG).show();
                }
            });
            nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), debugCheckPayProductID);
            nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), "5");

        } else {
            ZeusPlatform.getInstance().queryPayOrderInfo(new OnQueryPayOrderListener() {
                @Override
                public void onQuerySuccess(List<PayOrderInfo> list) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "恢复购买成功!", Toast.LENGTH_LONG).show();
                        }
                    });
                    // An empty order list still shows the success toast but sends no result to the
                    // native side.
                    for(PayOrderInfo info:list) {
                        nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), info.getProductId());
                    }
                }
                @Override
                public void onQueryFailed(int code, String msg) {
                }
            });
        }
    }

    /**
     * On success the string sent to the native side is the SDK's result string, not channelCode;
     * on failure it is the error message, so the native side must not treat the second argument as
     * a product id.
     */
    public void useRedemptionCode(String channelCode) {
        if (DEBUG) {
            if (debugSuccess) {
                nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), channelCode);
            } else {
                nativeOnPayResult(IFPayCode.PURCHASE_FAILD.getValue(), channelCode);
            }
        } else {
            ZeusPlatform.getInstance().useCdKey(channelCode, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(context, "兑换成功", Toast.LENGTH_LONG).show();
                    nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), result);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    Log.e(TAG, "Failed,code:" + errorCode + " ,msg:" + msg);
                    Toast.makeText(context, "兑换失败", Toast.LENGTH_LONG).show();
                    nativeOnPayResult(IFPayCode.PURCHASE_FAILD.getValue(), msg);
                }
            });
        }
    }

    /**
     * count is only written to the log; the SDK receives the product id, name, description and a
     * truncated price.
     */
    public void pay(final float price, final String productId, final int count, final String productDescription, final String productName) {
        if (context == null) {
            Log.i(TAG, "context obj is null");
            return;
        }
        if (DEBUG) {
            if (debugSuccess) {
                nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), productId);
            } else {
                nativeOnPayResult(IFPayCode.PURCHASE_FAILD.getValue(), productId);
            }
        } else {

            // 如果没购买权限 并且 计费点没开关时 不允许购买
            if (!hasCopyRight && getSwitchState("pay_estimate") == false) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "计费暂不可用!", Toast.LENGTH_LONG).show();
                    }
                });
                // Reporting failure with the product id gives the caller a result even though no
                // order is started.
                nativeOnPayResult(IFPayCode.PURCHASE_FAILD.getValue(), productId);
                return;
            }

            PayParams payParams = new PayParams();
            payParams.setProductId(productId);
            // The cast truncates toward zero, e.g. a price of 6.99 is sent as 6.
            payParams.setPrice((int) price);
            payParams.setProductName(productName);
            payParams.setProductDesc(productDescription);

            ZeusPlatform.getInstance().pay(context, payParams, new OnPayListener() {

                @Override
                public void onPaySuccess(PayOrderInfo payOrderInfo) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
                    // The id reported comes from the returned order, not from the productId
                    // argument. gameReceivePaySuccess is called only after the native side has
                    // been notified.
                    nativeOnPayResult(IFPayCode.PURCHASE_SUCCESS.getValue(), payOrderInfo.getProductId());

                    ZeusPlatform.getInstance().gameReceivePaySuccess(payOrderInfo);
                }

                @Override
                public void onPayFailed(int code, String msg) {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
                    // Failure passes the SDK message and cancel passes fixed text, so only the
                    // success path carries a product id.
                    nativeOnPayResult(IFPayCode.PURCHASE_FAILD.getValue(), msg);
                }

                @Override
                public void onPayCancel() {
                    Toast.makeText(context, "支付取消", Toast.LENGTH_LONG).show();
                    nativeOnPayResult(IFPayCode.PURCHASE_CANCEL.getValue(), "支付取消");
                }
            });
            Log.i(TAG, "pay: price: " + price + " productId: " + productId + " leftCoinSum: " + count);
            Log.i(TAG, "native");
        }
    }

    /**
     * Always returns 0 regardless of purchases.
     */
    public int getUserCostValue() {
        return 0;
    }

    // 显示购买按钮
    public boolean showBuyButton() {
        return ZeusPlatform.getInstance().getSwitchState("showMarket");
    }

    // 显示是否开启评分
    public boolean showRatingentrance() {
        return ZeusPlatform.getInstance().getSwitchState("showRating");
    }

    /**
     * "showminigame" is decided purely by channel name. "MutualPush" is also decided by channel,
     * overriding the remote flag. Every other name returns the remote flag unchanged. For example,
     * "MutualPush" returns true only when the channel name equals the one compared below.
     */
    public boolean getSwitchState(String value) {
        //小游戏在华为渠道判定为false 其他渠道为true
        if (value.equals("showminigame")) {
            return ZeusPlatform.getInstance().getChannelName().equals("huawei") ? false : true;
        }
        // Fetched before the MutualPush check, so that name still triggers a remote lookup whose
        // value is then discarded.
        boolean switchState = ZeusPlatform.getInstance().getSwitchState(value);

        //互推只在OPPO渠道开启
        if(value.equals("MutualPush")) {
            return ZeusPlatform.getInstance().getChannelName().equals("oppo");
        }
        return switchState;
    }

    // 获取服务器时间
    public long getServerTime() {
        return ZeusPlatform.getInstance().getStandardTime();
    }

    public native void nativeInit();
    public native void nativeOnPayResult(int ret, String msg);



    //-------------------------------------------------------
    // promotion
    //-------------------------------------------------------
    private View promotionListView;
    private View promotionMainView;
    private LinearLayout listContainer;
    private ImageView mainIconImage;
    private ViewGroup androidRootView;
    /**
     * Idempotent: the root is looked up once, and both views are inflated hidden and attached only
     * on the first call, so repeated showPromotion calls reuse the same views.
     */
    private void initPromotionView() {
        if (androidRootView == null) {
            androidRootView = context.findViewById(android.R.id.content);
        }
        if (promotionMainView != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        promotionMainView = inflater.inflate(R.layout.promotion_main_layout, null);
        promotionMainView.setVisibility(View.GONE);
        promotionListView = inflater.inflate(R.layout.promotion_list_layout, null);
        promotionListView.setVisibility(View.GONE);
        androidRootView.addView(promotionMainView);
        androidRootView.addView(promotionListView);
        mainIconImage = promotionMainView.findViewById(R.id.main_icon);
        listContainer = promotionListView.findViewById(R.id.list_container);
    }

    /**
     * Must run before setPromotionViewPosition or setPromotionVisible, since those use the views
     * created here. The two loads are independent and may complete in either order.
     */
    public void showPromotion() {
        initPromotionView();
        loadMainRecommendGame();
        loadGalleryRecommendGame();
    }
    private void loadGalleryRecommendGame() {
        ZeusGameService.getInstance(context).loadRecommendGameDatas(Constants.RECOMMEND_TYPE_GALLERY, new LoadRecommendDataCallback() {
            @Override public void onSuccess(List<RecommendGame> data) {
                if (data != null && data.size() > 0) {
                    // Clears earlier entries so repeated showPromotion calls replace the gallery
                    // instead of appending to it.
                    listContainer.removeAllViews();
                    for (int i = 0; i < data.size(); i++) {
                        final RecommendGame recommendGame = data.get(i);
                        Bitmap bitmap = BitmapFactory.decodeFile(recommendGame.getIconPath());
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recommendGame.onGameClick(context);
                            }
                        });
                        // Squares are sized from the container's declared width minus twice the
                        // 10-pixel margin, e.g. a 200-pixel container gives 180 by 180 images.
                        int imageWidth = listContainer.getLayoutParams().width - 20;
                        int imageHeight = imageWidth;
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                        linearParams.bottomMargin = 10;
                        linearParams.topMargin = 10;
                        linearParams.rightMargin = 10;
                        linearParams.leftMargin = 10;
                        listContainer.addView(imageView, linearParams);
                        // The list view becomes visible as soon as the first entry is added, and
                        // onGameShow is reported once per displayed game.
                        promotionListView.setVisibility(View.VISIBLE);
                        recommendGame.onGameShow();
                    }
                }
            }

            // Only in DEBUG mode does a failed load fill the list, using three placeholder images
            // with 20-pixel margins, i.e. width minus 40.
            @Override public void onFaild(int code, String msg) {
                Log.e(TAG, "load recommend game data error errorCode = " + code + "; msg = " + msg);
                if (DEBUG) {
                    listContainer.removeAllViews();
                    for (int j = 0; j < 3; j++) {
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(R.drawable.testmain);
                        int imageWidth = listContainer.getLayoutParams().width - 40;
                        int imageHeight = imageWidth;
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                        linearParams.bottomMargin = 20;
                        linearParams.topMargin = 20;
                        linearParams.rightMargin = 20;
                        linearParams.leftMargin = 20;
                        listContainer.addView(imageView, linearParams);
                        promotionListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    private void loadMainRecommendGame() {
        ZeusGameService.getInstance(context).loadRecommendGameDatas(Constants.RECOMMEND_TYPE_MAIN, new LoadRecommendDataCallback() {
            @Override public void onSuccess(List<RecommendGame> data) {
                if (data != null && data.size() > 0) {
                    // Only the first entry is shown in the main slot; any further entries are
                    // ignored.
                    final RecommendGame recommendGame = data.get(0);
                    Bitmap bitmap = BitmapFactory.decodeFile(recommendGame.getIconPath());
                    mainIconImage.setImageBitmap(bitmap);
                    mainIconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recommendGame.onGameClick(context);
                        }
                    });
                    promotionMainView.setVisibility(View.VISIBLE);
                    recommendGame.onGameShow();
                }
            }
            // Outside DEBUG mode a failed load leaves the main view hidden.
            @Override public void onFaild(int code, String msg) {
                Log.e(TAG, "load recommend game data error errorCode = " + code + "; msg = " + msg);
                if (DEBUG) {
                    mainIconImage.setImageResource(R.drawable.testmain);
                    promotionMainView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Margins are fractions of the full screen size, e.g. leftPercent 0.1 on a 1080-pixel-wide
     * screen gives a 108-pixel left margin. The cast requires the view's layout params to be
     * FrameLayout.LayoutParams.
     */
    private void setViewPosition(View view, float leftPercent, float topPercent) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        layoutParams.leftMargin = (int)(screenWidth * leftPercent);
        layoutParams.topMargin = (int)(screenHeight * topPercent);
        view.setLayoutParams(layoutParams);
    }
    /**
     * Requires showPromotion to have run first, since the chosen view must already be inflated and
     * attached.
     */
    public void setPromotionViewPosition(boolean isMain, float leftPercent, float topPercent) {
        if (isMain) {
            setViewPosition(promotionMainView, leftPercent, topPercent);
        } else {
            setViewPosition(promotionListView, leftPercent, topPercent);
        }
    }



    //------------------
    // debug
    //------------------

    public void setDEBUG(boolean isDebug) {
        this.DEBUG = isDebug;
    }

    public void setDebugSuccess(boolean debugSuccess) {
        this.debugSuccess = debugSuccess;
    }

    /**
     * When false, pay refuses to start unless the remote "pay_estimate" switch is on.
     */
    public void setHasCopyRight(boolean hasCopyRight) {
        this.hasCopyRight = hasCopyRight;
    }

    public void setDebugCheckPayProductID(String debugCheckPayProductID) {
        this.debugCheckPayProductID = debugCheckPayProductID;
    }

    /**
     * Passes the listener straight to the SDK; no result is routed through nativeOnPayResult.
     */
    public void goMarket(OnRewardCallback listener) {
        ZeusPlatform.getInstance().gotoMarket(listener);
    }

    public void showOppoMoreGame() {
        ZeusPlatform.getInstance().leisureGameSubject();
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden view takes no layout space. It needs the views
     * created by showPromotion.
     */
    public void setPromotionVisible(boolean isMain, boolean show) {
        if (show) {
            if (isMain) {
                promotionMainView.setVisibility(View.VISIBLE);
            } else {
                promotionListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (isMain) {
                promotionMainView.setVisibility(View.GONE);
            } else {
                promotionListView.setVisibility(View.GONE);
            }
        }
    }
}
