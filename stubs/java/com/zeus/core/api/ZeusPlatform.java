// Stand-in for the game platform SDK (com.zeus): billing, redemption codes, switches, channel and
// market, all plain. A payment answers unpaid and restore finds only purchases made, a code is
// refused, switches are off and the channel is "default", unless a test's own call sets them.
package com.zeus.core.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZeusPlatform {
    public static final int ERROR_UNPAID = 1;
    public static final int ERROR_INVALID_CODE = 2;
    public static final int ERROR_NO_MARKET = 3;
    private static final String TAG = "ZeusPlatform";
    private static final ZeusPlatform INSTANCE = new ZeusPlatform();

    public enum PayAnswer { UNPAID, PAID, CANCELLED }

    private final List<PayOrderInfo> orders = new ArrayList<>();
    private final Map<String, String> cdKeys = new HashMap<>();
    private final Map<String, Boolean> switches = new HashMap<>();
    private PayAnswer payAnswer = PayAnswer.UNPAID;
    private String channelName = "default";
    private Activity activity;

    public static ZeusPlatform getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
        Log.i(TAG, "init " + activity.getPackageName() + " on channel " + channelName);
    }

    public void pay(Activity activity, PayParams params, OnPayListener listener) {
        if (payAnswer == PayAnswer.PAID) {
            PayOrderInfo order = new PayOrderInfo(UUID.randomUUID().toString(), params.getProductId());
            synchronized (orders) {
                orders.add(order);
            }
            listener.onPaySuccess(order);
        } else if (payAnswer == PayAnswer.CANCELLED) {
            listener.onPayCancel();
        } else {
            listener.onPayFailed(ERROR_UNPAID, "unpaid: " + params.getProductId());
        }
    }

    public void gameReceivePaySuccess(PayOrderInfo order) {
        Log.i(TAG, "delivered " + order.getOrderId());
    }

    public void queryPayOrderInfo(OnQueryPayOrderListener listener) {
        synchronized (orders) {
            listener.onQuerySuccess(new ArrayList<>(orders));
        }
    }

    public synchronized void useCdKey(String code, RequestCallback callback) {
        String reward = cdKeys.remove(code);
        if (reward != null) {
            callback.onSuccess(reward);
        } else {
            callback.onFailed(ERROR_INVALID_CODE, "invalid code: " + code);
        }
    }

    public synchronized boolean getSwitchState(String key) {
        return Boolean.TRUE.equals(switches.get(key));
    }

    public synchronized String getChannelName() {
        return channelName;
    }

    public long getStandardTime() {
        return System.currentTimeMillis();
    }

    public void gotoMarket(OnRewardCallback callback) {
        if (openMarket("market://details?id=" + activity.getPackageName())) {
            callback.onSuccess();
        } else {
            callback.onFailed(ERROR_NO_MARKET, "no market app");
        }
    }

    public void leisureGameSubject() {
        openMarket("market://search?c=games&q=" + channelName);
    }

    private boolean openMarket(String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no market app for " + uri);
            return false;
        }
    }

    // What a test sets --------------------------------------------------------------------------

    public synchronized void setPayAnswer(PayAnswer answer) {
        payAnswer = answer;
    }

    public synchronized void addCdKey(String code, String reward) {
        cdKeys.put(code, reward);
    }

    public synchronized void setSwitchState(String key, boolean on) {
        switches.put(key, on);
    }

    public synchronized void setChannelName(String name) {
        channelName = name;
    }
}
