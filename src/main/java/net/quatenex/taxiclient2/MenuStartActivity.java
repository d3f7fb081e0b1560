/*
 * Settings and actions menu. Some navigation buttons start another activity with a left-in
 * animation. Others set one of the RESULT_CODE_* values and finish, so the activity that opened
 * the menu performs the action. The switches load their state from PreferenceModel and write each
 * change straight back; the off-duty order switch also closes the menu with its own result code.
 * The close paths for back, the menu key, low memory and every button end in the overridden
 * finish, which adds the down-out animation.
 */
package net.quatenex.taxiclient2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;
import net.quatenex.taxiclient2.view.SwitchButton;

public class MenuStartActivity extends BaseActivity {
    /**
     * Result codes handed to the caller through setResult just before finish; the caller's
     * onActivityResult decides what each one triggers.
     */
    public static final int RESULT_CODE_LOGOUT = 123125792;// 退出登录
    public static final int RESULT_CODE_OUT_DUTY = 123125793; // 下班
    public static final int RESULT_CODE_ORDER_CHECK_STATE_CHANGED = 123125794;// 是否在休息中也接收抢单状态改变
    public static final int RESULT_CODE_NAVIGATE = 123125790; // 定位导航
    public static final int RESULT_CODE_CHECK_UPDATE = 123125791; // 下载更新

    @InjectView(R.id.btn0)
    private View btn0;
    @InjectView(R.id.btnZhiNan)
    private View btnZhiNan;
    @InjectView(R.id.btn1)
    private View btn1;
    @InjectView(R.id.btn2)
    private View btn2;
    @InjectView(R.id.btn3)
    private View btn3;
    @InjectView(R.id.btn4)
    private View btn4;
    @InjectView(R.id.btn6)
    private View btn6;
    @InjectView(R.id.btn7)
    private View btn7;
    @InjectView(R.id.btn9)
    private View btn9;
    @InjectView(R.id.btnChgPwd)
    private View btnChgPwd;
    @InjectView(R.id.btn10)
    private View btn10;
    @InjectView(R.id.btnBack)
    private View btnBack;
    @InjectView(R.id.btnState)
    private View btnState;
    @InjectView(R.id.btnExit)
    private View btnExit;

    @InjectView(R.id.version)
    private TextView version;

    @InjectView(R.id.autoShowOrder)
    private SwitchButton autoShowOrder;
    @InjectView(R.id.slideGrabArea)
    private View slideGrabArea;
    @InjectView(R.id.slideGrab)
    private SwitchButton slideGrab;
    @InjectView(R.id.testReconnectArea)
    private View testReconnectArea;
    @InjectView(R.id.testReconnect)
    private SwitchButton testReconnect;
    @InjectView(R.id.isReceiveOrderWhenOffDuty)
    private SwitchButton isReceiveOrderWhenOffDuty;
    @InjectView(R.id.isReceiveOrderWhenOffDutyLayout)
    private View isReceiveOrderWhenOffDutyLayout;

    /**
     * Created after the button listeners are wired; the switch listeners read it only when
     * toggled, by which time it is set.
     */
    private PreferenceModel preferenceModel;

    public final static int REQUEST_CODE = 213463469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.menu_start, R.layout.menu_start);

        // 手机定位
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu itself does no positioning; the caller receives RESULT_CODE_NAVIGATE
                // and acts on it.
                setResult(RESULT_CODE_NAVIGATE);
                finishActivity();
            }
        });

        // "操作指南"点击事件
        btnZhiNan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(MenuStartActivity.this, ZhiNanActivity.class);
                startActivity(intent);
                animateLeftIn();
            }
        });

        // 设置昵称点击事件
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuStartActivity.this,
                        ModifyNameActivity.class);
                startActivity(intent);
                // Uses an explicit transition pair here instead of animateLeftIn.
                overridePendingTransition(R.anim.left_in, R.anim.left_out_middle);
            }
        });

        // 今日订单点击事件
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuStartActivity.this, InboxActivity.class);
                startActivity(intent);
                animateLeftIn();
            }
        });

        // -------------网站建设-------------
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MenuStartActivity.this,
                        BrowserActivity.class);
                startActivity(intent);
                animateLeftIn();
            }
        });

        // 推荐司机点击事件
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MenuStartActivity.this,
                        RecommendDriverActivity.class);
                startActivity(intent);
                animateLeftIn();
            }
        });

        // 离线地图下载
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuStartActivity.this,
                        OfflineMapActivity.class);
                startActivity(intent);
                animateLeftIn();
            }
        });

        // ********************修改密码点击事件****************
        btnChgPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MenuStartActivity.this,
                        SetPassword1Activity.class);
                // Request code 0 marks the password screen; onActivityResult turns a logout result
                // from it into a logout from this menu.
                startActivityForResult(intent, 0);
                animateLeftIn();
            }
        });

        // -------------软件更新-------------
        btn10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The update check is left to the caller through RESULT_CODE_CHECK_UPDATE.
                setResult(RESULT_CODE_CHECK_UPDATE);
                finishActivity();
            }
        });

        // 客服电话
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertDialog dlg = new SimpleAlertDialog(
                        MenuStartActivity.this);
                dlg.setButtonLeft("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the left button places the call.
                        ContextUtils.makeCall("4000000000", MenuStartActivity.this);
                    }
                });
                dlg.setButtonRight("取消", null);
                dlg.setTitle("提示");
                dlg.setMessage("您要拨打易叫车的客服电话吗？");
                dlg.show();
            }
        });

        // Shows the version name with a "v" prefix and a "Beta" suffix in dev mode, e.g. version
        // name 2.3 gives "v2.3Beta" in dev mode and "v2.3" otherwise.
        version.setText("v" + ContextUtils.getVersionName(this)
                + (ApplicationConfigHelper.isDevMode() ? "Beta" : ""));

        // 返回 点击事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // 出班情况 点击事件
        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_OUT_DUTY);
                finishActivity();
            }
        });

        // 注销登陆 点击事件
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout needs confirmation; only the left button leads to notifyLogout.
                SimpleAlertDialog dlg = new SimpleAlertDialog(
                        MenuStartActivity.this).setMessage("确定要退出登录？")
                        .setButtonLeft("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                notifyLogout();
                            }
                        }).setButtonRight("取消", null);
                dlg.show();
            }
        });

        preferenceModel = new PreferenceModel(this);

        // The stored state is applied before the listener is attached, so setting the initial
        // value does not trigger a write back.
        autoShowOrder.setChecked(preferenceModel.isAutoTakeToForeground());
        autoShowOrder
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        preferenceModel.setAutoTakeToForeground(isChecked);
                    }
                });

        // The slide-to-grab row is always made visible here, whatever the layout says.
        slideGrabArea.setVisibility(View.VISIBLE);
        slideGrab.setChecked(preferenceModel.isUseSlide2Grab());
        slideGrab
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Each toggle also sends an analytics event naming the new state, before
                        // the preference is saved.
                        if (isChecked) {
                            MobclickAgent.onEvent(MenuStartActivity.this,
                                    "slideGrabOn");
                        } else {
                            MobclickAgent.onEvent(MenuStartActivity.this,
                                    "slideGrabOff");
                        }
                        preferenceModel.setUseSlide2Grab(isChecked);
                    }
                });

        // The reconnect test row is shown and wired only in dev mode; otherwise it keeps its
        // layout visibility and its switch gets no listener.
        if (ApplicationConfigHelper.isDevMode()) {
            // 测试有没有连接问题
            testReconnectArea.setVisibility(View.VISIBLE);
            testReconnect.setChecked(preferenceModel.isUseTestReconnect());
            testReconnect
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            preferenceModel.setUseTestReconnect(isChecked);
                        }
                    });
        }

        isReceiveOrderWhenOffDuty.setChecked(preferenceModel
                .isReceiveOrderWhenOffDuty());
        isReceiveOrderWhenOffDuty
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Saves the new value, then closes the menu with
                        // RESULT_CODE_ORDER_CHECK_STATE_CHANGED so the caller can apply it right
                        // away; any toggle of this switch therefore ends the menu.
                        preferenceModel.setReceiveOrderWhenOffDuty(isChecked);
                        setResult(RESULT_CODE_ORDER_CHECK_STATE_CHANGED);
                        finishActivity();
                    }
                });

        // The duty button appears only for a logged-in user whose state is ON_DUTY; in every other
        // case its visibility is left as the layout sets it.
        if (getLoginedUser() != null
                && getLoginedUser().getState() == LoginStateEnum.ON_DUTY) {
            // 上班状态下才显示
            btnState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the exit dialog and the password-change result, so both return RESULT_CODE_LOGOUT
     * to the caller.
     */
    private void notifyLogout() {
        setResult(RESULT_CODE_LOGOUT);
        finishActivity();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a logout result from the password screen, request code 0, is acted on; every other
        // result is ignored.
        if (requestCode == 0 && resultCode == RESULT_CODE_LOGOUT) {
            notifyLogout();
        }
    }

    private void finishActivity() {
        this.finish();
    }

    /** 关闭时的动画 */
    @Override
    public void finish() {
        // super.finish runs first, then animateDownOut sets the closing transition.
        super.finish();
        animateDownOut();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key closes the menu just as back does, but the event is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling; the close still runs through the finish override, so
        // the animation applies.
        this.finishActivity();
    }

    /**
     * 发短信方法：sms
     */
    private void sendSms(String content) {
        // 创建Uri
        Uri smsToUri = Uri.parse("smsto:");
        // 创建Intent,并设置Action
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                smsToUri);

        // 设置要发送的信息
        intent.putExtra("sms_body", content);
        startActivity(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.finish(); // 在低内存时把自己关闭
    }

}
