/*
 * Runs as a foreground service that keeps an ongoing, non-clearable notification and opens
 * BaiduMapActivity when it is created. A receiver registered in onCreate for two custom actions
 * either brings the map activity back to the front or rebuilds the notification from the login
 * state. Every notification uses NOTIFICATION_ID, so a new one replaces the current one. onDestroy
 * clears showNotification, unregisters the receiver and removes the notification, while
 * onStartCommand returns START_STICKY so the system recreates the service after killing it.
 */
package net.quatenex.taxiclient2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.entity.LoginUser;

public class TaxiClientService extends Service {

    /**
     * Shared by startForeground and the receiver's notify, so login-state updates replace the
     * startup notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 123157891;
    /**
     * True from onCreate until onDestroy; the receiver posts nothing while it is false.
     */
    private boolean showNotification = false;
    // IntentFilter对象
    public static final String INTENT_FILTER_FOREGROUND = "intent.filter.foreground";
    public static final String INTENT_FILTER_LOGIN_STATE = "intent.filter.login.state";
    public static final String PARAM_LOGIN = "login";
    private BroadcastReceiver foregroundReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("taxiclient", "Service-TaxiClientService onBind");
        // Null means no binding interface; the service is driven by being started and by its
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("taxiclient", "Service-TaxiClientService onCreate");
        super.onCreate();
        showNotification = true;
        foregroundReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Foreground action: reopens the map activity, reordering an existing instance to
                // the front instead of stacking a new one; NEW_TASK is needed when starting from a
                // service.
                if (intent.getAction().equals(INTENT_FILTER_FOREGROUND)) {
                    intent = new Intent(TaxiClientService.this, BaiduMapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (intent.getAction().equals(INTENT_FILTER_LOGIN_STATE)) {
                    // 更新通知栏
                    if (showNotification) {
                        // Read with default false, so a broadcast without the extra is treated as
                        // disconnected.
                        boolean isLogined = intent.getBooleanExtra(PARAM_LOGIN, false);
                        LoginUser loginedUser = ((TaxiApplication) getApplication()).getLoginedUser();
                        // Nothing is posted while no user is held in memory or in preferences.
                        if (loginedUser != null) {
                            LoginStateEnum loginState = loginedUser.getState();
                            // OUT_DUTY and OFFLINE get their own labels; any other state shows the
                            // on-duty label.
                            String state = "正在上班";
                            if (LoginStateEnum.OUT_DUTY == loginState) {
                                state = "非值班状态";
                            } else if (LoginStateEnum.OFFLINE == loginState) {
                                state = "下班中";
                            }
                            intent = new Intent(TaxiClientService.this, BaiduMapActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Notification notification = null;
                            // OFFLINE always uses the disabled icon; otherwise the login extra
                            // picks the normal icon with a reconnected ticker (true) or the
                            // disabled icon with a reconnecting ticker (false). Example: OUT_DUTY
                            // with login false gives the disabled icon, the reconnecting ticker
                            // and the off-duty label in the title.
                            if (LoginStateEnum.OFFLINE == loginState) {
                                notification = new Notification(R.drawable.icon_small_disabled, "下班中", System.currentTimeMillis());
                                notification.setLatestEventInfo(getApplicationContext(),
                                        "易叫车司机端(" + state + ")", "请点击此处进入易叫车司机端",
                                        PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));
                            } else if (isLogined) {
                                notification = new Notification(R.drawable.icon_small, "重连成功...", System.currentTimeMillis());
                                notification.setLatestEventInfo(getApplicationContext(),
                                        "易叫车司机端(" + state + ")", "请点击此处进入易叫车司机端",
                                        PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));
                            } else {
                                notification = new Notification(R.drawable.icon_small_disabled, "正在自动重连...", System.currentTimeMillis());
                                notification.setLatestEventInfo(getApplicationContext(),
                                        "易叫车司机端(" + state + ")", "请点击此处进入易叫车司机端",
                                        PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));
                            }
                            notification.number = 0;
                            // Ongoing and no-clear flags keep the user from dismissing the
                            // notification.
                            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                            if (showNotification) {
                                NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            }
                        }
                    }
                }

            }

        };
        IntentFilter foregroundIF = new IntentFilter(INTENT_FILTER_FOREGROUND);
        foregroundIF.addAction(INTENT_FILTER_LOGIN_STATE);
        // One receiver covers both actions; onDestroy unregisters it.
        registerReceiver(foregroundReceiver, foregroundIF);
        // 通知
        Notification notification = new Notification(R.drawable.ic_launcher,
                "易叫车司机端正在运行...", System.currentTimeMillis());
        notification.number = 0;
        Intent notificationIntent = new Intent(this, BaiduMapActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.setLatestEventInfo(
                getApplicationContext(), "易叫车司机端(上班中)", "请点击此处进入易叫车司机端",
                PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0));
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Shows this notification and marks the service as foreground, which makes the system less
        // likely to kill it.
        startForeground(NOTIFICATION_ID, notification);

        // 启动主界面(map主界面)
        Log.d("taxiclient", "start BaiduMapActivity in TaxiClientService");
        Intent activityIntent = new Intent(this, BaiduMapActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("fromService", true);
        // The fromService extra is set for BaiduMapActivity to read; NEW_TASK is needed because a
        // service has no activity task to start into.
        startActivity(activityIntent);
    }

    @Override
    public void onDestroy() {
        Log.i("taxiclient", "Service-TaxiClientService onDestroy");
        showNotification = false;
        if (foregroundReceiver != null) {
            unregisterReceiver(foregroundReceiver);
        }
        // Passing true removes the notification as well.
        stopForeground(true);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        Log.i("taxiclient", "Service-TaxiClientService onStart");
        super.onStart(intent, startId);

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("taxiclient", "Service-TaxiClientService onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not examined.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
