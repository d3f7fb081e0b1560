/*
 * Changes the user's password using three PasswordEditView fields: the current password, the new
 * one and a repeat, all filled only through an on-screen number pad. Keypad presses fill the
 * fields in order, four characters each, and backspace empties them in reverse order. The confirm
 * button turns on when newPassword2 reports that input is finished. Confirm checks that the two
 * new entries match, builds a key-sorted map signed with a verify code, and posts it on a worker
 * thread to the modifyPassword endpoint. A JSON reply with isSuccess "yes" shows a toast and
 * closes the screen; any other reply shows the server's message or a failure toast.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.TreeMap;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.EncodeUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ToastUtils;
import net.quatenex.taxiclient2.view.NumberBtnsView;
import net.quatenex.taxiclient2.view.PasswordEditView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity {

    @InjectView(R.id.password)
    private PasswordEditView password;

    @InjectView(R.id.newPassword1)
    private PasswordEditView newPassword1;

    @InjectView(R.id.newPassword2)
    private PasswordEditView newPassword2;

    @InjectView(R.id.numberBtnsView)
    private NumberBtnsView numberBtnsView;

    @InjectView(R.id.buttonBack)
    private Button buttonBack;

    @InjectView(R.id.buttonConfirm)
    private Button buttonConfirm;

    /**
     * Shown when confirm starts a request, dismissed in the worker's finally block or its early
     * return, and dismissed again in onDestroy.
     */
    private ProgressDialog progressDlg;

    private PreferenceModel preferenceModel;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password, R.layout.set_password_port);
        preferenceModel = new PreferenceModel(this);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDlg = new ProgressDialog(this);
        progressDlg.setCancelable(false);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setTitle("请稍候...");

        // Captured once at creation; the confirm handler reads only its id.
        final LoginUser user = getLoginedUser();

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two new entries are compared. Confirm is enabled by newPassword2's
                // input-finished callback and disabled again by any backspace or by clear.
                if (!newPassword1.getPassword().equals(newPassword2.getPassword())) {
                    ToastUtils.displayTextShort(getApplicationContext(), "两次输入的密码不一致");
                } else {
                    // TreeMap sorts by key, so the verify code sees id, oldPassword, password in
                    // that order, whatever order they were added in.
                    final TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("id", user.getId());
                    params.put("password", newPassword1.getPassword());
                    // The current password is sent as typed and is not checked locally; only the
                    // server can reject it.
                    params.put("oldPassword", password.getPassword());

                    // Computed over the three entries before verifyCode is added, so it does not
                    // include itself.
                    String verifyCode = EncodeUtils.getVerifyCode(params, SetPasswordActivity.this);
                    params.put("verifyCode", verifyCode);

                    progressDlg.show();

                    new Thread() {
                        @Override
                        public void run() {

                            String loginServerWebUrl;
                            try {
                                // Unlike the request path, this failure logs, dismisses the dialog
                                // and returns without showing the user any message.
                                loginServerWebUrl = preferenceModel.getLoginServerWebUrl();
                            } catch (ItemNotExistsException e1) {
                                log.error("", e1);
                                progressDlg.dismiss();
                                return;
                            }

                            String result = null;
                            try {
                                try {
                                    // An IOException is only logged and leaves result null, so the
                                    // empty check below shows the busy toast.
                                    result = HttpUtils.requestURLPost(loginServerWebUrl
                                            + "/modifyPassword.htm", params, null, 6000, 6000);
                                } catch (IOException e) {
                                    log.error("", e);
                                }

                                // A null reply and an empty reply are treated the same, since
                                // StringUtils.isEmpty covers both.
                                if (!StringUtils.isEmpty(result)) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // A missing isSuccess key, or a missing message key in the
                                        // else branch, throws a JSONException and ends in the
                                        // "设置失败" toast. Any value other than exactly "yes" counts
                                        // as failure.
                                        String isSuccess = obj.getString("isSuccess");

                                        if ("yes".equals(isSuccess)) {
                                            // The toast and finish run together on the UI thread;
                                            // the screen closes without setting a result code.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.displayTextShort(
                                                            getApplicationContext(), "密码修改成功");
                                                    finish();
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
                                // Runs on every path once the URL has been found, whether the
                                // reply parsed, failed or was empty.
                                progressDlg.dismiss();
                            }
                        }
                    }.start();
                }
            }
        });

        numberBtnsView.setOnPressListener(new NumberBtnsView.OnPressListener() {
            @Override
            public void onPress(String btnText) {
                PasswordEditView currentFocusedView;
                // Input goes to the first field that holds fewer than four characters. For
                // example, on the ninth press, password and newPassword1 already hold four each,
                // so the digit goes to newPassword2. Every later press also goes to newPassword2.
                if (password.getPassword().length() < 4) {
                    currentFocusedView = password;
                } else if (newPassword1.getPassword().length() < 4) {
                    currentFocusedView = newPassword1;
                } else {
                    currentFocusedView = newPassword2;
                }
                currentFocusedView.addPasswordText(btnText);
            }

            @Override
            public void onBackspace() {
                PasswordEditView currentFocusedView;
                // Deletes from the last non-empty field, reversing the fill order. For example,
                // with password at 4, newPassword1 at 2 and newPassword2 empty, a character is
                // removed from newPassword1.
                if (newPassword2.getPassword().length() > 0) {
                    currentFocusedView = newPassword2;
                } else if (newPassword1.getPassword().length() > 0) {
                    currentFocusedView = newPassword1;
                } else {
                    currentFocusedView = password;
                }
                currentFocusedView.removeOnePasswordText();
                // This happens even when the deleted character is in password or newPassword1, so
                // after any correction confirm stays off until newPassword2 reports input finished
                // again.
                if (buttonConfirm.isEnabled()) {
                    buttonConfirm.setEnabled(false);
                }
            }

            @Override
            public void onClear() {
                // Clears all three fields at once, so the next keypad press starts again at the
                // current-password field.
                password.reset();
                newPassword1.reset();
                newPassword2.reset();
                buttonConfirm.setEnabled(false);
            }
        });

        newPassword2.setOnInputFinishListener(new PasswordEditView.OnInputFinishListener() {
            @Override
            public void inputFinished(String password) {
                // The parameter hides the password field and is not used; the callback only turns
                // the button on, and the real comparison happens on click.
                buttonConfirm.setEnabled(true);
            }
        });
    }

    /**
     * Posts the toast to the UI thread, so the worker thread can call it.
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
        // Dismisses the dialog before the activity is torn down so it does not stay attached to a
        // window that is going away.
        progressDlg.dismiss();
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory simply closes the screen, discarding any partly entered passwords.
        this.finish();
    }
}
