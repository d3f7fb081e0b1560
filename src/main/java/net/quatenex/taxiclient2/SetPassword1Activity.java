/*
 * Changes the logged-in user's password using two text fields, one for the current password and
 * one for the new one. When the change button is clicked, the handler checks that both fields are
 * filled, builds a key-sorted parameter map signed with a verify code, and starts a background
 * thread. That thread finds the login server URL from the user's plate number and posts the map to
 * its modifyPassword endpoint, then reads a JSON reply. If isSuccess is "yes", a dialog sets a
 * result code and closes the screen; any other reply shows a toast. All UI work from the worker
 * thread goes through hideProgressDlg and displayToast.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.TreeMap;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.model.TaxiModel;
import net.quatenex.taxiclient2.util.EncodeUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 * 
 */
public class SetPassword1Activity extends BaseActivity {

    @InjectView(R.id.btnBack)
    private Button btnBack;

    @InjectView(R.id.newPassword)
    private EditText newPassword;

    @InjectView(R.id.password)
    private EditText password;

    @InjectView(R.id.btnChgPwd)
    private Button btnChgPwd;

    private TaxiModel taxiModel;

    /**
     * Shared between the UI thread and the worker thread: it is shown on click, dismissed through
     * hideProgressDlg when the request ends, and dismissed again in onDestroy.
     */
    private ProgressDialog progressDlg;

    private PreferenceModel preferenceModel;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password1, R.layout.set_password1);

        preferenceModel = new PreferenceModel(this);
        taxiModel = new TaxiModel(this);

        progressDlg = new ProgressDialog(this);
        // The user cannot cancel this dialog by tapping or pressing back, so only code can close
        // it while a request is running.
        progressDlg.setCancelable(false);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setTitle("请稍候...");

        // The user is read once, when the screen is created, and the click handler reuses this
        // object for both the id and the plate number.
        final LoginUser user = getLoginedUser();

        btnChgPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TreeMap keeps keys in natural order, so the verify code always sees the
                // entries as id, oldPassword, password, whatever order they were put in.
                final TreeMap<String, String> params = new TreeMap<String, String>();
                params.put("id", user.getId());

                String oldPasswordT = password.getText().toString();
                String newPasswordT = newPassword.getText().toString();

                // The old password is checked before the new one, and only the first empty field
                // is reported; nothing is sent unless both are non-empty. No other checks are made
                // on the values.
                if (StringUtils.isEmpty(oldPasswordT)) {
                    displayToast("请输入原密码");

                } else if (StringUtils.isEmpty(newPasswordT)) {
                    displayToast("请输入新密码");

                } else {

                    params.put("password", newPasswordT);
                    params.put("oldPassword", oldPasswordT);
                    // This is called after the three fields are in the map but before verifyCode
                    // itself is added, so the code is computed over id, oldPassword and password
                    // only.
                    String verifyCode = EncodeUtils.getVerifyCode(params, SetPassword1Activity.this);
                    params.put("verifyCode", verifyCode);
                    // The dialog is shown before the thread starts, and every way out of run()
                    // dismisses it.
                    progressDlg.show();

                    new Thread() {
                        @Override
                        public void run() {

                            String loginServerWebUrl;
                            try {
                                // If the lookup fails, the code returns before the try/finally
                                // below, so this branch has to hide the dialog itself.
                                loginServerWebUrl = preferenceModel
                                        .getLoginServerWebUrlNotCached(user.getPlateNumber());
                            } catch (ItemNotExistsException e1) {
                                log.error("", e1);
                                displayToast(e1.getMessage());
                                hideProgressDlg();
                                return;
                            }

                            String result = null;
                            try {
                                try {
                                    // An IOException is only logged and leaves result null; the
                                    // empty check below then reports the server as busy.
                                    result = HttpUtils.requestURLPost(loginServerWebUrl
                                            + "/modifyPassword.htm", params, null, 6000, 6000);

                                } catch (IOException e) {
                                    log.error("", e);
                                }

                                // StringUtils.isEmpty is true for both null and "", so a failed
                                // request and an empty reply body both end in the same busy toast.
                                if (!StringUtils.isEmpty(result)) {

                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // getString throws a JSONException if the key is missing,
                                        // so a reply without isSuccess ends in the "设置失败" toast,
                                        // just like a body that cannot be parsed. The comparison
                                        // with "yes" is case-sensitive, and any other value goes
                                        // to the message branch.
                                        String isSuccess = obj.getString("isSuccess");

                                        if ("yes".equals(isSuccess)) {

                                            // The dialog must be built on the UI thread. The
                                            // finally below hides the progress dialog separately
                                            // from this posted task.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SimpleAlertDialog dlg = new SimpleAlertDialog(
                                                            SetPassword1Activity.this);

                                                    dlg.setTitle("提示").setMessage("密码修改成功，请重新登录");
                                                    dlg.setButton1("确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // This is the only path that sets a result code
                                                            // before finishing; leaving with btnBack finishes
                                                            // without setting one.
                                                            setResult(0x756C020);
                                                            SetPassword1Activity.this.finish();
                                                        }
                                                    });
                                                    dlg.show();
                                                }
                                            });

                                        } else {
                                            displayToast(obj.getString("message"));
                                        }

                                    } catch (JSONException e) {
                                        displayToast("设置失败");
                                        log.error("", e);
                                    }
                                } else {
                                    displayToast("服务器忙，请重试");
                                }
                            } finally {
                                // This runs after every path once the URL has been found,
                                // including a parse failure or an unchecked exception.
                                hideProgressDlg();
                            }
                        }
                    }.start();

                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the dismiss to the UI thread, so the worker thread can call this.
     */
    private void hideProgressDlg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDlg.dismiss();
            }
        });
    }

    /**
     * Posts the toast to the UI thread, so the worker thread can call it. The application context
     * is used, so the toast does not depend on this activity's window.
     */
    private void displayToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.displayTextShort(getApplicationContext(), msg);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is torn down, so it does not remain attached to
        // a window that is going away.
        progressDlg.dismiss();
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory closes the screen, and the overridden finish adds the slide animation.
        this.finish();
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish applies the slide animations to every close: the back
        // button, low memory and the success dialog.
        this.overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
    }

}
