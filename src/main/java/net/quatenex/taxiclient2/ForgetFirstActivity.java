/*
 * Runs the first step of password recovery. The user enters a plate number, prefilled from the
 * RegisterDto passed in the intent, and a phone number. After local format checks, a background
 * thread resolves the login server URL for that plate through PreferenceModel, posts both values
 * to its findBackPassword.htm endpoint and parses the JSON reply. Dialog work from that thread
 * goes through runOnUiThread, via displayAlert and hideLoginProgressDialog, while the modal
 * progress dialog blocks further taps until the request ends. On success a non-cancelable dialog
 * shows the server message and closes the screen.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetFirstActivity extends BaseActivity {

    /**
     * Shared between the click handler, which shows it, and the worker thread, which dismisses it
     * through hideLoginProgressDialog.
     */
    private ProgressDialog loginProgressDialog;
    @InjectView(R.id.dial)
    private View dial;
    /**
     * One Toast is created once and reused, so each displayToast call changes the text of the same
     * toast instead of making a new one.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window when the soft keyboard opens keeps the input fields and button
        // within the visible area.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.forget_first, R.layout.forget_first);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The caller must put a RegisterDto under PARAM_FORGET_DTO; its plate number prefills the
        // plate field, which the user can still edit.
        forgetDto = (RegisterDto) getIntent().getSerializableExtra(PARAM_FORGET_DTO);
        plateNumber.setText(forgetDto.getPlateNumber());
        preferenceModel = new PreferenceModel(this);
        loginProgressDialog = new ProgressDialog(this);
        // Non-cancelable, so the back key cannot dismiss it while a request runs.
        loginProgressDialog.setCancelable(false);

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: network, plate present, plate
                // exactly 7 characters, phone present, phone numeric and exactly 11 characters.
                if (!ContextUtils.hasNetwork(ForgetFirstActivity.this)) {
                    displayToast("没有网络连接");
                } else {
                    final String phone = phoneNumber.getText().toString();
                    final String plateNumberT = plateNumber.getText().toString();
                    if (StringUtils.isEmpty(plateNumberT)) {
                        displayToast("请输入车牌号");
                    } else if (plateNumberT.length() != 7) {
                        displayToast("车牌号格式不正确");
                    } else if (StringUtils.isEmpty(phone)) {
                        displayToast("请输入手机号");
                    } else if (!NumberUtils.isNumber(phone) || phone.length() != 11) {
                        displayToast("手机号格式不正确");
                    } else {
                        loginProgressDialog.setTitle("请稍候");
                        loginProgressDialog.show();
                        // The URL lookup and the HTTP post block, so they run on a plain thread;
                        // every UI change from here on is posted with runOnUiThread.
                        new Thread() {
                            @Override
                            public void run() {
                                String loginServerWebUrl;
                                try {
                                    // When no server entry exists for this plate, the exception
                                    // message is shown in an alert and the thread ends.
                                    loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(plateNumberT);
                                } catch (ItemNotExistsException e) {
                                    hideLoginProgressDialog();
                                    displayAlert("提示", e.getMessage());
                                    return;
                                }

                                String result;
                                try {
                                    Map<String, String> paramsMap = new HashMap<String, String>();
                                    paramsMap.put("phoneNumber", phone);
                                    paramsMap.put("plateNumber", plateNumberT);
                                    // The form fields phoneNumber and plateNumber are posted to
                                    // the resolved server; an IOException ends the attempt with a
                                    // generic failure alert.
                                    result = HttpUtils.requestURLPost(loginServerWebUrl + "/findBackPassword.htm", paramsMap, null, 12000, 12000);
                                } catch (IOException e) {
                                    log.error("获取密码失败:" + e.getMessage());
                                    displayAlert("提示", "获取密码失败");
                                    hideLoginProgressDialog();
                                    return;
                                }
                                if (!StringUtils.isEmpty(result)) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // The reply must carry isSuccess and message keys, or
                                        // JSONException reports a server error; isSuccess counts
                                        // only when its string form equals "true".
                                        final boolean isSuccess = "true".equals(obj.getString("isSuccess"));
                                        final String message = obj.getString("message");
                                        if (!isSuccess) {
                                            hideLoginProgressDialog();
                                            displayAlert("获取密码失败", message);
                                        } else {
                                            // The success dialog's only button finishes the
                                            // activity, and setCancelable(false) keeps it from
                                            // being dismissed any other way.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SimpleAlertDialog alertDialog = new SimpleAlertDialog(ForgetFirstActivity.this)
                                                            .setButton1("确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    finish();
                                                                }
                                                            }).setTitle("提示").setMessage(message).setCancelable(false);
                                                    alertDialog.show();
                                                }
                                            });
                                            // Both runnables go to the UI thread in order, so the
                                            // success dialog is shown before the progress dialog
                                            // is dismissed.
                                            hideLoginProgressDialog();
                                        }
                                    } catch (JSONException e) {
                                        log.error("", e);
                                        hideLoginProgressDialog();
                                        displayAlert("错误", "服务器异常");
                                    }
                                } else {
                                    // An empty or null body counts as a failure.
                                    hideLoginProgressDialog();
                                    displayAlert("提示", "获取密码失败");
                                    log.error("获取密码时发生错误");
                                }
                            }
                        }.start();
                    }
                }
            }
        });

        dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a call to a fixed service number through ContextUtils.
                ContextUtils.makeCall("4000000000", ForgetFirstActivity.this);
            }
        });
    }

    /**
     * The worker thread can call this because the dialog is built inside a runnable posted to the
     * UI thread.
     */
    private void displayAlert(final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.displayAlert(ForgetFirstActivity.this, title, msg, "确定");
            }
        });
    }


    /**
     * Posts the dismiss to the UI thread, so the worker thread can call it on every exit path.
     */
    private void hideLoginProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginProgressDialog.dismiss();
            }
        });
    }

    /**
     * Touches the toast directly, so it is only called from click handlers that run on the UI
     * thread.
     */
    private void displayToast(String message) {
        toast.setText(message);
        toast.show();
    }

    @InjectView(R.id.btnGetCode)
    private Button btnGetCode;
    @InjectView(R.id.phoneNumber)
    private EditText phoneNumber;
    @InjectView(R.id.plateNumber)
    private EditText plateNumber;

    /**
     * Intent extra key under which the caller passes the RegisterDto read in onCreate.
     */
    public static final String PARAM_FORGET_DTO = "forget.dto";

    private RegisterDto forgetDto;
    /**
     * Created in onCreate and used by the worker thread to look up the server URL for a plate.
     */
    private PreferenceModel preferenceModel;
}
