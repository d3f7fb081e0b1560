/*
 * Lets the user rate a taxi order as satisfied, not satisfied or complaint, with an optional
 * remark, and sends the rating through the TaxiClient singleton. The order and caller ids, the
 * evaluation type and an optional message text arrive as intent extras. onNewIntent replaces the
 * stored intent, so onResume, which reads the extras and binds every click handler, works on the
 * latest request. The three rows act as one radio group by setting each checked state by hand. The
 * remark field opens AdditionalRemarkActivity, whose result is copied back in onActivityResult.
 */
package net.quatenex.taxiclient2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.socket.TaxiClient;

import org.apache.commons.lang.StringUtils;

public class EvaluateActivity extends BaseActivity {

    /**
     * Intent extra keys; callers put the order data under these before starting the activity.
     */
    public static final String PARAM_STR = "str";
    public static final String PARAM_EVALUATE_TYPE = "evaluateType";
    public static final String PARAM_CALLER_ID = "callerId";
    public static final String PARAM_ORDER_ID = "orderId";
    @InjectView(R.id.back_evaluate)
    private Button backButton;
    @InjectView(R.id.satisfied_evaluate)
    private View satisfiedEvaluate;
    @InjectView(R.id.satisfied_radio)
    private View satisfiedRadio;
    @InjectView(R.id.notSatisfied_evaluate)
    private View notSatisfiedEvaluate;
    @InjectView(R.id.notSatisfied_radio)
    private View notSatisfiedRadio;
    @InjectView(R.id.complain_evaluate)
    private View complainEvaluate;
    @InjectView(R.id.complain_radio)
    private View complainRadio;
    @InjectView(R.id.remark_layout)
    private View remarkLayout;
    @InjectView(R.id.remark_evaluate)
    private EditText remarkEvaluate;
    @InjectView(R.id.confirm_evaluate)
    private Button confirmEvaluate;
    @InjectView(R.id.content)
    private TextView content;

    public static final String PARAM_CALLER_WEB_ID = "callerWebId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate, R.layout.evaluate);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Without replacing the stored intent, getIntent in onResume would keep returning the
        // first launch's extras when the activity is reused.
        setIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        final String orderId = intent.getStringExtra(PARAM_ORDER_ID);
        final String callerId = intent.getStringExtra(PARAM_CALLER_ID);
        // A missing type defaults to 0, which matches neither branch on confirm, so the screen
        // then closes without sending anything.
        final int evaluateType = intent.getIntExtra(PARAM_EVALUATE_TYPE, 0);
        final String callerWebId = intent.getStringExtra(PARAM_CALLER_WEB_ID);
        String str = intent.getStringExtra(PARAM_STR);

        // The row views are cast to RadioButton, so the layout must declare them as radio buttons
        // or these casts throw ClassCastException.
        final RadioButton rb1 = ((RadioButton) satisfiedRadio);
        final RadioButton rb2 = ((RadioButton) notSatisfiedRadio);
        final RadioButton rb3 = ((RadioButton) complainRadio);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        satisfiedEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(true);
                rb2.setChecked(false);
                rb3.setChecked(false);
                // A satisfied rating hides the remark area; INVISIBLE keeps its space in the
                // layout, so the other views do not shift.
                remarkLayout.setVisibility(View.INVISIBLE);
            }
        });
        notSatisfiedEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb3.setChecked(false);
                remarkLayout.setVisibility(View.VISIBLE);

            }
        });
        complainEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(true);
                remarkLayout.setVisibility(View.VISIBLE);
            }
        });

        remarkEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EvaluateActivity.this, AdditionalRemarkActivity.class);
                // Request code 100 is not checked on return; onActivityResult keys only on result
                // code 20.
                startActivityForResult(intent, 100);
            }
        });

        confirmEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remarkEvaluate.getText().toString();
                // More than 50 characters, for example 51, shows a toast and keeps the screen
                // open; exactly 50 passes.
                if (null != remark && remark.length() > 50) {
                    Toast.makeText(getApplicationContext(), "补充说明请控制在50个字以内", Toast.LENGTH_SHORT).show();
                } else {
                    Evaluation evaluation;
                    // If no row has been checked yet, the chain falls through to COMPLAIN.
                    if (rb1.isChecked()) {
                        evaluation = Evaluation.SATISFIED;
                    } else if (rb2.isChecked()) {
                        evaluation = Evaluation.NOT_SATISFIED;
                    } else {
                        evaluation = Evaluation.COMPLAIN;
                    }
                    // Type 1 reports the cancellation together with the rating; type 2 sends a
                    // plain evaluation that also carries the caller web id.
                    if (evaluateType == 1) {    //取消单评价
                        TaxiClient.getInstance().sendCancelMatchMessage(orderId,
                                callerId, CancelMatchReason.TAXI_CLICK, evaluation, remarkEvaluate.getText().toString());
                    } else if (evaluateType == 2) { //完成订单评价
                        TaxiClient.getInstance().sendEvaluationMessage(callerId, callerWebId, orderId, evaluation, remarkEvaluate.getText().toString());
                    }
                    finish();
                }
            }
        });
        // The optional text is shown only when non-empty; otherwise the content view keeps the
        // visibility set by the layout.
        if (!StringUtils.isEmpty(str)) {
            content.setText(str);
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 carries a remark; a null remark leaves the current text unchanged.
        if (resultCode == 20) {
            Bundle b = data.getExtras(); //data为AdditionalRemarkActivity回传的Intent
            String str = b.getString("remark");
            if (null != str) {
                remarkEvaluate.setText(str);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Both the back button and confirm close the screen through finish, so they get the same
        // slide-out animation.
        overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
    }
}
