package com.garlavel.library.ares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.gamecenter.ZeusGameService;
import com.zeus.gamecenter.data.constant.Constants;
import com.zeus.gamecenter.data.recommend.RecommendGame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IFAresTest {
    private final ZeusPlatform platform = ZeusPlatform.getInstance();
    private Activity activity;
    private IFAres ares;

    @Before
    public void startBridge() {
        IFAres.instance = null;
        ShadowIFAres.PAY_RESULTS.clear();
        ShadowIFAres.initCalls = 0;
        platform.setPayAnswer(ZeusPlatform.PayAnswer.UNPAID);
        platform.setChannelName("default");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(IFAres.getInstance());
        IFAres.initSdk(activity);
        ares = IFAres.getInstance();
    }

    @Test
    public void initSdkStartsPlatformAndNativeSide() {
        assertNotNull(ares);
        assertEquals(1, ShadowIFAres.initCalls);
        assertEquals("getInstance: failed , you must call this method after initSdk",
                ShadowLog.getLogsForTag(IFAres.TAG).get(0).msg);
        IFAres.initSdk(activity);
        assertEquals(1, ShadowIFAres.initCalls);
    }

    @Test
    public void payResultsReachNativeSide() {
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        platform.setPayAnswer(ZeusPlatform.PayAnswer.PAID);
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        platform.setPayAnswer(ZeusPlatform.PayAnswer.CANCELLED);
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        assertEquals(Arrays.asList("11 unpaid: gem", "10 gem", "33 支付取消"), ShadowIFAres.PAY_RESULTS);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payIsBlockedWithoutCopyRightUnlessEstimateSwitchIsOn() {
        platform.setPayAnswer(ZeusPlatform.PayAnswer.PAID);
        ares.setHasCopyRight(false);
        platform.setSwitchState("pay_estimate", false);
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        assertEquals("计费暂不可用!", ShadowToast.getTextOfLatestToast());
        platform.setSwitchState("pay_estimate", true);
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        assertEquals(Arrays.asList("11 gem", "10 gem"), ShadowIFAres.PAY_RESULTS);
    }

    @Test
    public void debugAnswersByDebugSuccess() {
        ares.setDEBUG(true);
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        ares.useRedemptionCode("CODE");
        ares.setDebugSuccess(false);
        ares.pay(6.0f, "gem", 1, "60 gems", "Gems");
        ares.useRedemptionCode("CODE");
        ares.setDebugCheckPayProductID("7");
        ares.checkPay();
        assertEquals(Arrays.asList("10 gem", "10 CODE", "11 gem", "11 CODE", "10 7", "10 5"), ShadowIFAres.PAY_RESULTS);
    }

    @Test
    public void restoreSendsEachPaidOrder() {
        platform.setPayAnswer(ZeusPlatform.PayAnswer.PAID);
        ares.pay(12.0f, "no_ads", 1, "No ads", "No ads");
        ShadowIFAres.PAY_RESULTS.clear();
        ares.checkPay();
        assertTrue(ShadowIFAres.PAY_RESULTS.contains("10 no_ads"));
        for (String result : ShadowIFAres.PAY_RESULTS) {
            assertTrue(result, result.startsWith("10 "));
        }
        assertEquals("恢复购买成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redemptionCodeSucceedsOnlyWhenValid() {
        ares.useRedemptionCode("SPRING");
        platform.addCdKey("SPRING", "gem_pack");
        ares.useRedemptionCode("SPRING");
        assertEquals(Arrays.asList("11 invalid code: SPRING", "10 gem_pack"), ShadowIFAres.PAY_RESULTS);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesFollowChannelRules() {
        platform.setSwitchState("MutualPush", true);
        platform.setSwitchState("showMarket", true);
        assertTrue(ares.getSwitchState("showminigame"));
        assertFalse(ares.getSwitchState("MutualPush"));
        assertTrue(ares.showBuyButton());
        assertFalse(ares.showRatingentrance());
        platform.setChannelName("huawei");
        assertFalse(ares.getSwitchState("showminigame"));
        platform.setChannelName("oppo");
        assertTrue(ares.getSwitchState("MutualPush"));
        platform.setSwitchState("MutualPush", false);
        assertTrue(ares.getSwitchState("MutualPush"));
        assertTrue(Math.abs(ares.getServerTime() - System.currentTimeMillis()) < 5000);
        assertEquals(0, ares.getUserCostValue());
    }

    @Test
    public void promotionShowsRecommendedGames() {
        RecommendGame main = new RecommendGame("com.example.racer", "/no/icon.png");
        ZeusGameService service = ZeusGameService.getInstance(activity);
        service.setRecommendGames(Constants.RECOMMEND_TYPE_MAIN, Collections.singletonList(main));
        service.setRecommendGames(Constants.RECOMMEND_TYPE_GALLERY,
                Arrays.asList(main, new RecommendGame("com.example.chess", "/no/chess.png")));
        ares.showPromotion();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View mainView = content.getChildAt(content.getChildCount() - 2);
        LinearLayout list = activity.findViewById(R.id.list_container);
        assertEquals(View.VISIBLE, mainView.getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals(80, list.getChildAt(1).getLayoutParams().width);
        assertEquals(3, ShadowLog.getLogsForTag("ZeusGameService").size());

        mainView.findViewById(R.id.main_icon).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.racer", market.getDataString());

        ares.setPromotionViewPosition(true, 0.5f, 0.25f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, params.leftMargin);
        ares.setPromotionVisible(false, false);
        assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
        ares.setPromotionVisible(false, true);
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        int children = content.getChildCount();
        ares.showPromotion();
        assertEquals(children, content.getChildCount());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void failedRecommendationShowsPlaceholdersOnlyInDebug() {
        ZeusGameService service = ZeusGameService.getInstance(activity);
        service.setRecommendGames(Constants.RECOMMEND_TYPE_MAIN, null);
        service.setRecommendGames(Constants.RECOMMEND_TYPE_GALLERY, null);
        ares.showPromotion();
        LinearLayout list = activity.findViewById(R.id.list_container);
        assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
        ares.setDEBUG(true);
        ares.showPromotion();
        ViewGroup content = activity.findViewById(android.R.id.content);
        list = (LinearLayout) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.list_container);
        assertEquals(3, list.getChildCount());
        assertEquals(60, list.getChildAt(0).getLayoutParams().width);
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 2).getVisibility());
    }

    @Test
    public void opensMarketAndMoreGames() {
        final boolean[] rewarded = {false};
        ares.goMarket(new OnRewardCallback() {
            @Override
            public void onSuccess() {
                rewarded[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        assertTrue(rewarded[0]);
        assertEquals("market://details?id=com.garlavel.library.ares", shadowOf(activity).getNextStartedActivity().getDataString());
        ares.showOppoMoreGame();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
