/*
 * Keeps process-wide state for the taxi client and installs a crash handler that replaces the
 * default one for all threads. The logged-in user is cached in a volatile field and mirrored to
 * preferences, so getLoginedUser can restore it after the process is recreated. Activities added
 * through addActivity sit in a synchronized list that the finish methods walk. onCreate must run
 * first: it initialises configuration, the Baidu map manager and the handler. On a crash the
 * handler stops the service, writes a report to external storage and posts it to the login server
 * from a helper thread, then either restarts InitActivity or not, and kills the process.
 */
package net.quatenex.taxiclient2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;

import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.DateUtils;
import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 扩展Application用于存储全局共享的对象<br/>
 * 该类生命周期是整个应用程序的生命周期<br/>
 */
public class TaxiApplication extends Application {

    /**
     * Created and initialised in onCreate; destroyBMapManager destroys it and sets it back to
     * null, so getBMapManager returns null afterwards.
     */
    protected BMapManager mBMapMan = null;
    public static final String PARAM_ID = "obj.id";
    /**
     * Handed out as-is by getId2objectmap; the concurrent implementation lets several threads put
     * and read entries without outside locking.
     */
    private final ConcurrentMap<String, Object> id2ObjectMap = new ConcurrentHashMap<String, Object>();
    /**
     * Volatile so a user set or loaded on one thread is seen by others; null means not loaded yet,
     * and getLoginedUser then reads preferences.
     */
    private volatile LoginUser loginedUser;
    private String todayOnlineTime;
    /**
     * Stamped with the current time by setTodayOnlineTime; it stays null until the first set,
     * which makes needUpdateTodayOnlineTime report true.
     */
    private Date todayOnlineTimeLastUpdateTime;

    /**
     * Synchronized so add, remove and get from different threads don't corrupt the list; code that
     * loops over it can use the copy from getActivities.
     */
    private List<Activity> activities = Collections.synchronizedList(new ArrayList<Activity>());

    public void setLoginedUser(LoginUser loginedUser){
        this.loginedUser = loginedUser;
        // Persisting here lets getLoginedUser rebuild the field from preferences once the process
        // has been recreated and the field is null again.
        new PreferenceModel(this).putLoginedUserInPreference(loginedUser);
    }
    
    public String getTodayOnlineTime(){
        return todayOnlineTime;
    }
    
    public void setTodayOnlineTime(String todayOnlineTime){
        this.todayOnlineTime = todayOnlineTime;
        this.todayOnlineTimeLastUpdateTime = new Date();
    }
    
    public boolean needUpdateTodayOnlineTime(){
        // True when no value was ever set, or when the last set lies before
        // DateUtils.addSecond(now, -30).
        return todayOnlineTimeLastUpdateTime == null || todayOnlineTimeLastUpdateTime.before(DateUtils.addSecond(new Date(), -30));
    }

    public LoginUser getLoginedUser() {
        // Preferences are read only while the field is null; if they also yield null, the read
        // repeats on the next call.
        if (loginedUser == null) {
            loginedUser = new PreferenceModel(this).getLoginedUserInPreference();
        }

        return loginedUser;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public List<Activity> getActivities() {
        // A copy, so callers can loop over it while other code adds or removes activities.
        return new ArrayList<Activity>(activities);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }


    public void finishTopActivity(Class<? extends Activity> exceptClazz) {
        // Takes the most recently added activity, so the list must hold at least one entry. Only
        // when that activity's class equals exceptClazz exactly (a subclass does not match) and it
        // is still in the list is it removed and finished.
        Activity activity = activities.get(activities.size() - 1);
        if (activity.getClass().equals(exceptClazz) && activities.remove(activity)) {
            activity.finish();
        }
    }

    public void finishAllActivities(){
        // Finishes every registered activity but leaves the entries in the list; they go only
        // through removeActivity.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public ConcurrentMap<String, Object> getId2objectmap() {
        return id2ObjectMap;
    }

    /* use the default uncaught exception handler here */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    /**
     * Built once when the class loads, from the external storage root; each crash report file is
     * written into this folder.
     */
    private static final String ERROR_PATH = Environment.getExternalStorageDirectory().getPath() + "/taxiclient/errorlogs/";

    /**
     * the application is launched here!!!<br/>
     * store application context
     */
    @Override
    public void onCreate() {
        Log.v("taxiclient", "init TaxiApplication");
        super.onCreate();
        // Configuration is initialised first so later code, including the crash handler's dev-mode
        // checks, can read it.
        ApplicationConfigHelper.init(this.getApplicationContext());
        // before use Baidu's map, we must initialize BMapManager
        mBMapMan = new BMapManager(getApplicationContext());
        mBMapMan.init(getString(R.string.map_key_of_baidu), null);
        // The current default handler is saved before ours is installed, so the crash handler can
        // still delegate to it.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /* Run time exception handler */
    private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        // handleException returns false only for a null Throwable, and only then does the saved
        // default handler take over, if one exists. Every other case, including a null Throwable
        // with no saved handler, kills this process and exits with status 1.
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // use the default uncaught exception handler and let the system and
            // the end-user translate the issue.
            if (!handleException(ex) && defaultUncaughtExceptionHandler != null) {// 如果用户没处理则让系统默认的异常处理器来处理
                defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

            }
        }

        /**
         * 自定义错误处理,收集错误信息,发送错误报告,文件保存等操作<br/>
         * 当Throwable为null时,不进行处理
         *
         * @param ex
         * @return true:如果处理了该异常信息;否则返回false.
         */
        private boolean handleException(Throwable ex) {
            if (ex == null) {
                return false;
            }
            Log.e("taxiclient", "检测到严重错误，程序即将退出", ex);
            // Asks the client service to stop before the report is built and the process is
            // killed.
            stopService(new Intent(getApplicationContext(), TaxiClientService.class));
            PreferenceModel preferenceModel = new PreferenceModel(getApplicationContext());
            // Recorded crash times feed isCrashTimeTooMany below, which turns off the automatic
            // restart.
            preferenceModel.addCrashTimeDetail(new Date());
            String url = null;
            try {
                // Server address: the cached login server URL first, then one looked up for a
                // fixed default plate; if both throw, url stays null.
                url = preferenceModel.getLoginServerWebUrl();
            } catch (ItemNotExistsException e) {
                // 没有缓存的服务器地址时按默认车牌取
                try {
                    url = preferenceModel.getLoginServerWebUrlNotCached("浙AT0001");
                } catch (ItemNotExistsException e1) {
                    // no server url available
                }
            }
            final String loginServerWebUrl = url;
            final Date date = new Date();
            final StringWriter strWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(strWriter);
            // The report is one string: system version, app version code and name, phone model and
            // the selected phone value joined by commas, then the stack trace.
            printWriter.print("sdkV:" + ContextUtils.getSystemVersion() + "," + ContextUtils.getSystemVersionString() + ",");
            printWriter.print("appV:" + ContextUtils.getVersionCodeInManifest(getApplicationContext()) + ";" + ContextUtils.getVersionName(getApplicationContext()) + ",");
            printWriter.print("phone:" + ContextUtils.getPhoneModel() + ",");
            printWriter.print("phoneN:" + preferenceModel.getSelectedPhone() + ",");
            ex.printStackTrace(printWriter);
            printWriter.close();
            //记录到SDcard中
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File pathFile = new File(ERROR_PATH);
                if (!pathFile.exists() || !pathFile.isDirectory()) {
                    pathFile.mkdirs();
                }
                // The name is the crash time as yyyyMMdd-HHmmss plus .log, so two crashes in the
                // same second write to one file.
                File errFile = new File(ERROR_PATH
                        + DateUtils.date2String(date,"yyyyMMdd-HHmmss")
                        + ".log");
                try {
                    // A write failure is only logged; upload and restart still go ahead.
                    FileUtils.writeStringToFile(errFile, DateUtils.date2String(date) + ":" + strWriter.toString());
                } catch (IOException e) {
                    Log.e("taxiclient", "", e);
                }
            }

            final boolean isCrashTimeTooMany = preferenceModel.isCrashTimeTooMany();
            boolean _restart = true;
            String _finalErrorStr = "很抱歉,程序出现异常,即将退出并重启.";
            // A message containing the SQLite database downgrade error switches to text asking the
            // user to install the latest version, and turns off the restart.
            if (!StringUtils.isEmpty(ex.getMessage()) && ex.getMessage().contains("android.database.sqlite.SQLiteException: Can't downgrade database from version")) {
                _finalErrorStr = "貌似您安装了易叫车旧版本？请到官网下载最新版本安装使用。";
                _restart = false;
            }
            // Example: a normal crash with few recorded crashes keeps restart true; the same crash
            // once too many are recorded gives false, so the toast shows and the app stays closed.
            _restart = _restart && !isCrashTimeTooMany;

            // Toast to the user
            final String finalErrorStr = _finalErrorStr;
            final boolean finalRestart = _restart;
            final CountDownLatch latch = new CountDownLatch(1);
            // A toast needs a Looper, so the helper thread prepares one; the toast shows only when
            // not restarting or in dev mode. Looper.loop after the latch keeps the thread alive so
            // the toast can still be drawn.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    if (!finalRestart || ApplicationConfigHelper.isDevMode()) {
                        Toast.makeText(getApplicationContext(), finalErrorStr, Toast.LENGTH_LONG).show();
                    }
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("error", strWriter.toString());
                    try {
                        // Timeouts of 6000 are passed for both values; an IOException from the
                        // upload is only logged.
                        HttpUtils.requestURLPost(loginServerWebUrl + "/taxiErrorLog.htm",
                                paramsMap, "utf8", 6000, 6000);
                    } catch (IOException e) {
                        Log.e("taxiclient", "", e);
                    }
                    // Reached after the post whether or not it threw an IOException, which
                    // releases the crashing thread.
                    latch.countDown();

                    Looper.loop();
                }
            }.start();
            // Wait: 3000 ms whenever the toast is shown, so it stays visible before the kill; 0 ms
            // for a silent restart outside dev mode.
            int sleepTimeMillis = 3000;
            if (finalRestart && !ApplicationConfigHelper.isDevMode()) {
                sleepTimeMillis = 0;
            }
            try {
                // Blocks until the upload attempt ends, then sleeps; an interrupt skips the rest
                // of the wait.
                latch.await();
                Thread.sleep(sleepTimeMillis);
            } catch (InterruptedException e1) {
                //do nothing
            }

            Log.e("taxiclient", "----------------isCrashTimeTooMany:" + isCrashTimeTooMany);
            if (finalRestart) {
                Log.e("taxiclient", "----------------restart");
                // restart application
                Intent intent = new Intent();
                String packageName = ContextUtils.getPackageName(TaxiApplication.this.getApplicationContext());
                // The restart target is InitActivity in this package, named by string; NEW_TASK is
                // needed because the start comes from the application, not an activity.
                intent.setComponent(new ComponentName(packageName, packageName + ".InitActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("taxiclient", "restart application" + intent.toString());
                startActivity(intent);
            }
            // Every non-null exception returns true, so uncaughtException always kills the process
            // afterwards instead of delegating.
            return true;
        }
    };

    public BMapManager getBMapManager() {
        return mBMapMan;
    }

    public void destroyBMapManager(){
        // The null check and reset make a second call, such as the one from onTerminate, do
        // nothing.
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
    }

    /**
     * 本函数不是一定会执行到
     */
    @Override
    public void onTerminate() {
        Log.v("taxiclient", "onTerminate TaxiApplication");
        destroyBMapManager();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
