/*
 * Launch screen that decides where the app goes at startup. onCreate seeds default preferences,
 * starts a thread that deletes voice files last modified at least seven days ago, and closes
 * itself at once if a BaiduMapActivity is already among the tracked activities. If a logged-in
 * user is stored, it starts TaxiClientService and finishes without delay. With no stored user, it
 * records startTime and hands gotoActivity to a single-thread executor, which posts back to the UI
 * thread and opens the login screen once KEEP_TIME_MILLIS have passed since startTime. onDestroy
 * stops the executor, marks the instance destroyed and cancels the timer so a pending jump does
 * not fire.
 */
package net.quatenex.taxiclient2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.ActivityManager;
import net.quatenex.taxiclient2.util.BarcodeUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.UpdateManager;

public class InitActivity extends BaseActivity {

    /**
     * Wall-clock millis at which the wait for the login screen starts; gotoActivity subtracts it
     * from the current time to learn how much of KEEP_TIME_MILLIS is left.
     */
    private long startTime;

    /**
     * Minimum time in milliseconds the screen stays up before the login screen opens. It is static
     * and not final, so a change made by one instance carries over to later instances in the same
     * process.
     */
    private static long KEEP_TIME_MILLIS = 2000;

    /**
     * One Toast reused by displayToast, so a new message replaces the text of the toast on screen
     * instead of queueing another one.
     */
    private Toast toast;

    private PreferenceModel preferenceModel;

    // 定时器
    private final Timer timer = new Timer();

    // 执行异步耗时操作的线程
    private final ExecutorService singleThreadExecutor = Executors
            .newSingleThreadExecutor();

    private TextToSpeech tts;

    private boolean needTtsSync = false;

    /**
     * Set in onDestroy and checked inside the runnable that gotoActivity posts; such a runnable
     * can still run after destruction, and scheduling on the already cancelled timer would throw
     * IllegalStateException.
     */
    private volatile boolean destroyed = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        log.debug("taxi initActivity->create" + savedInstanceState);
        super.onCreate(savedInstanceState);

        preferenceModel = new PreferenceModel(this);
        // The orientation is set only when none has been stored yet, and then to not landscape;
        // later starts keep whatever value was stored.
        if (!preferenceModel.isScreenOrientationSetted()) {
            preferenceModel.setScreenOrientationLandscape(false);
        }
        this.setContentView(R.layout.init, R.layout.init);

        toast = Toast.makeText(this.getApplicationContext(), "",
                Toast.LENGTH_LONG);

        // ##################是否app第一次运行################################

        if (preferenceModel.isFirstRun(14)) {
            // Auto bring-to-foreground starts switched on; MenuStartActivity's autoShowOrder
            // switch reads and writes this same preference.
            preferenceModel.setAutoTakeToForeground(true);
        }

        // 删除七天前的语音文件
        new Thread() {
            @Override
            public void run() {
                // Deletion runs only when an SD card is present; with no card no files are
                // touched.
                if (ContextUtils.hasSdCard()) {
                    // The cutoff is now minus seven days in epoch millis, and a file modified at
                    // or before it is deleted: one touched eight days ago goes, one touched six
                    // days ago stays.
                    long time = DateUtils.addDay(new Date(), -7).getTime();
                    File dir = new File(Constants.VOICE_PATH);
                    if (dir.exists() && !dir.isFile()) {
                        for (File f : dir.listFiles()) {
                            if (f.lastModified() <= time) {
                                f.delete();
                            }
                        }
                    }
                }
            };
        }.start();

        if (needTtsSync) {
            if (ApplicationConfigHelper.isDevMode()) {
                KEEP_TIME_MILLIS = 30000;
                tts = new TextToSpeech(InitActivity.this,
                        new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS
                                        && tts != null) {
                                    tts.setLanguage(Locale.CHINA);
                                    List<String> strs = new ArrayList<String>();
                                    strs.add("VIP预约叫车");
                                    strs.add("VIP叫车");
                                    int index = 0;
                                    for (String text : strs) {
                                        tts.synthesizeToFile(
                                                text,
                                                null,
                                                Constants.SDCARD
                                                        + "/taxiclient2/taxi"
                                                        + index++ + ".wav");
                                    }
                                }
                            }

                        });
            }
        }

        List<Activity> list = ActivityManager.getActivities(this);

        log.debug("------------------------" + list.size());
        // Any tracked BaiduMapActivity makes this screen finish and return before the version
        // check, the login check or the service start.
        if (!list.isEmpty()) {
            for (Activity activity : list) {
                if (activity instanceof BaiduMapActivity) {
                    this.finish();
                    return;
                }
            }
        }

        int versionCode = ContextUtils.getVersionCodeInManifest(this);
        // When the manifest version code is seen for the first time, the stored login is cleared,
        // so after an upgrade the user must log in again. This runs before the user check below so
        // that check sees no user.
        if (preferenceModel.isFirstRun(versionCode)) {
            // 清除认证信息
            this.setLoginedUser(null);
        }

        // A stored user skips the waiting period entirely: the service is started and this screen
        // finishes.
        if (preferenceModel.getLoginedUserInPreference() != null) {
            final Intent intent = new Intent(this, TaxiClientService.class);
            this.startService(intent);
            this.finish();
        } else {
            // startTime is set before the task is queued, so the time the executor takes to start
            // counts toward the wait.
            startTime = System.currentTimeMillis();
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    gotoActivity();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onDestroy() {
        // tts stays null unless it was created in onCreate, hence the check.
        if (tts != null) {
            tts.shutdown();
        }
        // shutdownNow interrupts a queued or running gotoActivity task; a runnable that task
        // already posted to the UI thread is stopped by the destroyed flag instead.
        singleThreadExecutor.shutdownNow();
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }

    private void displayExitMessageWithDrawable(final String msg,
            final String imei) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.imei, null);
                TextView message = (TextView) view.findViewById(R.id.message1);
                final ImageView image = (ImageView) view
                        .findViewById(R.id.image);

                message.setText(msg);
                AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        return BarcodeUtils.getImeiBarcodeDrawable(imei);
                    }

                    protected void onPostExecute(Drawable drawable) {
                        if (!isFinishing()) {
                            image.setBackgroundDrawable(drawable);
                        }
                    };
                };
                task.execute();

                AlertDialog dlg = new AlertDialog.Builder(InitActivity.this)
                        .setCancelable(false)
                        .setView(view)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                dlg.show();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Request code 982576213 re-runs gotoActivity with the original startTime; by then the
        // wait has usually run out, so delay is zero or negative and the login screen opens at
        // once.
        if (requestCode == 982576213) {
            gotoActivity();
        }
    }

    /**
     * Called from the executor thread or from callbacks; all work is posted to the UI thread. The
     * remaining wait is KEEP_TIME_MILLIS minus the elapsed time. With the default 2000 and 300 ms
     * elapsed, goToLoginActivity is scheduled 1700 ms later. With 2500 ms elapsed, delay is -500
     * and it runs right away.
     */
    private void gotoActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                final long cost = System.currentTimeMillis() - startTime;
                final long delay = KEEP_TIME_MILLIS - cost;
                if (delay <= 0) {
                    goToLoginActivity();
                } else {
                    // 延迟跳转到登录界面
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            goToLoginActivity();
                        }
                    }, delay);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 什么也不做, 禁用返回键
    }

    /**
     * Callable from any thread; the text is set and shown on the UI thread.
     */
    private void displayToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        });
    }

    private class UpgradeThread implements Runnable {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateManager updateManager = new UpdateManager(
                            InitActivity.this, new UpdateManager.UpdateListener() {
                                @Override
                                public void onOperationFinished() {
                                    gotoActivity();
                                }
                            });
                    updateManager.checkUpdateInfo(false);
                }
            });
        }
    }

}
