/*
 * Forwards the SDK's monitor interface to TurboAgent: the public report methods pass game,
 * payment, ad and lifecycle events on, while init only starts TurboAgent once an app id, an app
 * name and privacy consent are all present. Startup runs at most once through realInit, which
 * configures TurboAgent, registers the OAID callback and a foreground listener, reports startup
 * events and then runs pendingTask. Registration and purchase reports made before startup are
 * queued in pendingTask, and the queue's lock orders each isInit check against that drain.
 * staticsMap holds the shared parameters sent with StatReporter events.
 */
package com.kwai.sdk.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.a_2;
import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.ActivityLifecycleTracker;
import com.kwai.sdk.combus.AppForegroundChangeListener;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.KwaiLogger;
import com.kwai.sdk.combus.stat.StatReporter;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.util.MiscUtils;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.monitor.IMonitor;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

@ModuleProvider(interfaceClass = IMonitor.class)
public class KwaiMonitor implements IMonitor {
    private static final String TAG = "KwaiMonitor";
    /**
     * Set to true at most once, by realInit's compareAndSet; the report paths read it to choose
     * between calling TurboAgent directly, trying init first, or queueing.
     */
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * These three values are read once in the constructor and never change, so an empty app id or
     * name makes every later init call return early.
     */
    private final String monitorAppId;
    private final String monitorAppName;
    private final String publishAppMarket;
    //初始化完成前暂存的任务，初始化后依次执行。
    private final List<Runnable> pendingTask = new ArrayList<>();
    private static final String KEY_TYPE = "Type";
    /**
     * Shared StatReporter parameters; onRegisterTurbo adds channel=1 before calling init, so when
     * registration triggers startup the SDK_int and activation events carry it too.
     */
    private final Map<String, String> staticsMap = new HashMap<>();
    private static final String KEY_TOAST = "toast";
    private final AtomicInteger initCount = new AtomicInteger(0);
    /**
     * Install date as yyyy-MM-dd, filled lazily by isInstallFirstDay; it stays empty when the
     * package lookup fails, so the lookup is retried on the next call.
     */
    private String mInstallDateStr;

    /**
     * Registered with TurboAgent in realInit; the override hands the received OAID to
     * InnerSdk.execute instead of writing it on the calling thread.
     */
    private a_2 mOAIDListener = new a_2() {
        @Override
        public void a(final String oaid) {
            // 在子线程中缓存监测SDK回调的OAID
            KwaiLogger.info(TAG, "OAID callback hasValue=" + !TextUtils.isEmpty(oaid));
            InnerSdk.execute(new Runnable() {
                @Override
                public void run() {
                    String cachedOaid = DeviceUtil.getMonitorOAID();
                    // Writes only when nothing is cached or the value changed, so a repeated
                    // callback with the same OAID skips the write.
                    if (TextUtils.isEmpty(cachedOaid) || !TextUtils.equals(oaid, cachedOaid)) {
                        DeviceUtil.setMonitorOAID(oaid);
                        KwaiLogger.info(TAG, "monitor OAID cache updated");
                    }
                }
            });
        }
    };

    public KwaiMonitor() {
        this.monitorAppId = MiscUtils.getAppId();
        this.monitorAppName = MiscUtils.getAppName();
        this.publishAppMarket = MiscUtils.getPublishAppMarket();
        KwaiLogger.info(TAG, " KwaiMonitor  monitorAppId : " + monitorAppId + " , monitorAppName : " + monitorAppName + " ,publishAppMarket : " + publishAppMarket);
    }

    /**
     * 注册（账号接入）
     */
    private void onRegisterTurbo() {
        KwaiLogger.info(TAG, "onLoginSuccess");
        final String userId = AccountManager.getInstance().getUserId();
        // Per-user flag in the ks_open_sdk_store preferences; once it is true for this user id,
        // later calls return here before reporting anything.
        boolean isReport = SpUtils.getBoolean(AppContextHolder.getContext(), "ks_open_sdk_store", "key_monitor_gameid_", userId, false);
        KwaiLogger.info(TAG, userId + " isReport : " + isReport);
        if (isReport) {
            return;
        }
        staticsMap.put("channel", "1");
        init();

        // If init() did not complete (no app id or name, or no privacy consent), registration is
        // queued and the flag is written only when the queued task runs. The check holds the
        // queue's lock, so it waits for a realInit in progress and never queues after the drain.
        synchronized (pendingTask) {
            if (!isInit.get()) {
                pendingTask.add(new Runnable() {
                    @Override
                    public void run() {
                        SpUtils.putBoolean(AppContextHolder.getContext(), "ks_open_sdk_store", "key_monitor_gameid_", userId, true);
                        KwaiLogger.debug(TAG, "onRegister");
                        TurboAgent.onRegister();
                    }
                });
                return;
            }
        }

        // The flag is written only after both reports, so the early return above skips a user only
        // once registration has gone out.
        StatReporter.reportEvent("register", staticsMap);
        TurboAgent.onRegister();
        SpUtils.putBoolean(AppContextHolder.getContext(), "ks_open_sdk_store", "key_monitor_gameid_", userId, true);
        //注册事件
        KwaiLogger.debug(TAG, "onRegister");
    }

    /**
     * Each private wrapper from here down forwards one event to the TurboAgent method of the same
     * name, without checking isInit.
     */
    private void onNextDayStay() {
        //次日留存
        TurboAgent.onNextDayStay();
    }

    private void onWeekStay() {
        //七日留存
        TurboAgent.onWeekStay();
    }

    private void onFormSubmit() {
        //表单提交
        TurboAgent.onFormSubmit();
    }

    private void onAffairFinish() {
        //事务完成
        TurboAgent.onAffairFinish();
    }

    private void onCreditGrant() {
        //信用认证
        TurboAgent.onCreditGrant();
    }

    private void onPay(double amountMoney) {
        //支付成功
        TurboAgent.onPay(amountMoney);
    }

    private void onGoodsView(double amountMoney) {
        //查看商品
        TurboAgent.onGoodsView(amountMoney);
    }

    private void onAddShoppingCart(double amountMoney) {
        //加入购物车
        TurboAgent.onAddShoppingCart(amountMoney);
    }

    private void onOrderSubmit(double amountMoney) {
        //提交订单
        TurboAgent.onOrderSubmit(amountMoney);
    }

    private void onOrderPayed(double amountMoney) {
        //订单已支付
        TurboAgent.onOrderPayed(amountMoney);
    }

    private void onGameCreateRole(String roleName) {
        //创建角色
        TurboAgent.onGameCreateRole(roleName);
    }

    private void onGameUpgradeRole(int level) {
        //角色升级
        TurboAgent.onGameUpgradeRole(level);
    }

    private void onGameWatchRewardVideo() {
        //观看激励视频
        TurboAgent.onGameWatchRewardVideo();
    }

    private void onGameConsumption(double amountMoney) {
        //游戏消费
        TurboAgent.onGameConsumption(amountMoney);
    }

    private void onPageResume() {
        //页面激活
        TurboAgent.onPageResume();
    }

    private void onPagePause() {
        //页面非激活
        TurboAgent.onPagePause();
    }

    private void realInit() {
        // compareAndSet lets only the first caller through, so repeated or concurrent calls return
        // without configuring TurboAgent twice.
        if (!isInit.compareAndSet(false, true)) return;
        StatReporter.reportEvent("SDK_int", staticsMap);
        KwaiLogger.info(TAG, "realInit");

        // The builder chain takes the context, then the app id, app name, publish market and
        // KwaiLogger.logEnabled in that order; its result is what TurboAgent.init receives.
        com.kwai.monitor.log.b_2.a_2 configBuilder = com.kwai.monitor.log.b_2.a_2.a(AppContextHolder.getContext())
                .b(monitorAppId)
                .c(monitorAppName)
                .a(publishAppMarket)
                .a(KwaiLogger.logEnabled);

        TurboAgent.init(configBuilder.a());
        TurboAgent.registerOAIDListener(AppContextHolder.getContext(), mOAIDListener);
        // Maps app foreground changes onto TurboAgent page events: foreground calls onPageResume
        // and background calls onPagePause.
        ActivityLifecycleTracker.getInstance().addForegroundListener(new AppForegroundChangeListener() {
            @Override
            public void onForegroundChanged(boolean isForeground, long triggerTime) {
                if (isForeground) {
                    onPageResume();
                } else {
                    onPagePause();
                }
            }
        });

        // isInit is already true at this point, so onAppActive's check passes and the activation
        // reaches TurboAgent.
        onAppActive();

        //上报激活
        StatReporter.reportEvent("activation", staticsMap);
        // Queued tasks run in insertion order on the thread running realInit; init already holds
        // this lock, and Java monitors are reentrant, so the nested synchronized block does not
        // block.
        synchronized (pendingTask) {
            for (Runnable task : pendingTask) {
                task.run();
            }
        }
        KwaiLogger.info(TAG, "onAppActive: ");
    }

    /**
     * Compares the install day with today as yyyy-MM-dd strings in the device's default time zone,
     * so an install late one evening checked just after midnight returns false.
     */
    private boolean isInstallFirstDay() {
        if (TextUtils.isEmpty(mInstallDateStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                long firstInstallTime = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0).firstInstallTime;
                mInstallDateStr = sdf.format(new Date(firstInstallTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(mInstallDateStr)) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String nowDate = sdf.format(new Date());
        KwaiLogger.debug(TAG, "installDate:" + mInstallDateStr + " nowDate:" + nowDate);
        return mInstallDateStr.equals(nowDate);
    }

    @Override
    public void onAppActive() {
        // Before startup the activation is dropped rather than queued; realInit calls this method
        // itself once the flag is set.
        if (isInit.get()) {
            TurboAgent.onAppActive();
        }
    }

    @Override
    public void onRegister() {
        onRegisterTurbo();
    }

    @Override
    public void init() {
        if (isInit.get()) return;
        KwaiLogger.info(TAG, " init  monitorAppId : " + monitorAppId + " , monitorAppName : " + monitorAppName);
        // Returns without queueing anything; because these fields are final, startup can never
        // succeed for this instance.
        if (TextUtils.isEmpty(monitorAppId) || TextUtils.isEmpty(monitorAppName)) {
            return;
        }
        KwaiLogger.info(TAG, " PermissionRemindManager.getInstance().isAgreePrivacy() " + InnerSdk.isAgreePrivacy());
        // Without consent nothing starts, and a later call to init retries the whole check once
        // consent is given.
        if (!InnerSdk.isAgreePrivacy()) {
            return;
        }
        // Device-identifier access is enabled before TurboAgent starts, so the OAID listener
        // registered in realInit can run under it.
        DeviceUtil.enableDeviceIdentifierAccessForBusiness("monitor_business");
        Log.i("PrivacyTrace", "monitor_init trigger=business privacyAgreed=true");
        // realInit holds the queue's lock from setting isInit until the queue is drained.
        synchronized (pendingTask) {
            realInit();
        }
    }

    @Override
    public void reportCreateRole(String roleName) {
        onGameCreateRole(roleName);
    }

    @Override
    public void onMonitorEvent(String action, JSONObject jsonObject) {
        // Needs a non-empty action and a JSON object; only "ad_event" is handled, and any other
        // action falls through the switch silently.
        if (TextUtils.isEmpty(action) || jsonObject == null) {
            KwaiLogger.info(TAG, "onMonitorEvent: param error...");
            return;
        }
        switch (action) {
            case "ad_event":
                // optString yields an empty string when "channel" is absent, so the comparison
                // below fails and nothing is reported.
                String adChannel = jsonObject.optString("channel");
                KwaiLogger.info(TAG, "reportWatchAppAd: adChannel: " + adChannel);
                if (TextUtils.equals(adChannel, "kwai") && isInstallFirstDay()) {
                    //安装当天的用户观看投放渠道 channel = 'kwai' 的广告时才上报
                    TurboAgent.onWatchAppAd();
                }
                break;
        }

    }

    @Override
    public void reportUpdateLevel(int level) {
        onGameUpgradeRole(level);
    }

    @Override
    public void reportRewardVideoShow() {
        KwaiLogger.info(TAG, "reportRewardVideoShow");
        // Tries startup first, but the reward-video event is forwarded to TurboAgent whether or
        // not startup completed.
        if (!isInit.get()) {
            init();
        }

        onGameWatchRewardVideo();
    }

    @Override
    public void reportGamePurchase(final int price) {
        KwaiLogger.info(TAG, "reportGamePurchase price ：" + price);
        // price is in hundredths: 650 becomes 6.5 and 0 stays 0.0; the same value goes to
        // StatReporter and to onPay.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                double priceDouble = 0;
                if (price != 0) {
                    priceDouble = price / 100.0;
                }
                // monitor_price goes into a copy of staticsMap, so only this "purchase" event carries
                // it, and concurrent purchases or other events never see it in the shared map.
                Map<String, String> purchaseParams = new HashMap<>(staticsMap);
                //透传值
                purchaseParams.put("monitor_price", String.valueOf(priceDouble));
                StatReporter.reportEvent("purchase", purchaseParams);
                KwaiLogger.info(TAG, "reportGamePurchase : " + priceDouble);
                //支付成功
                onPay(priceDouble);
            }
        };

        if (!isInit.get()) {
            init();
        }
        // With an app id and name present, startup can still happen once consent arrives, so the
        // task waits; without them it runs at once.
        if (!TextUtils.isEmpty(monitorAppId) && !TextUtils.isEmpty(monitorAppName)) {
            synchronized (pendingTask) {
                // Rechecked under the lock, so a task is never added after realInit has already
                // drained the queue.
                if (!isInit.get()) {
                    pendingTask.add(task);
                    return;
                }
            }
        }
        task.run();
    }

    @Override
    public void reportRetention(int dayCount) {
        //no report
    }

    @Override
    public void onPaySuccess(KwaiPayInfo kwaiPayInfo) {
        KwaiLogger.info(TAG, "onPageSuccess");
        if (kwaiPayInfo == null) {
            return;
        }
        if (!isInit.get()) {
            init();
        }
        // dPrice is used only while price is 0; a nonzero price wins, for example 1999 gives 19.99
        // whatever dPrice holds.
        double amountMoney = kwaiPayInfo.dPrice;
        if (kwaiPayInfo.price != 0) {
            amountMoney = kwaiPayInfo.price / 100.0;
        }
        //支付成功回调
        onPay(amountMoney);
    }
}
