/*
 * Shows the usage guide menu: five buttons each open DescActivity with a different guide layout,
 * and the back button closes the screen. The chosen layout id travels as the contentView extra for
 * DescActivity to read; moving forward slides in from the left and closing slides out to the
 * right.
 */
package net.quatenex.taxiclient2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.quatenex.taxiclient2.common.InjectView;

/***
 * 使用指南界面
 */
public class ZhiNanActivity extends BaseActivity {

    @InjectView(R.id.btnBack)
    private View btnBack;
    @InjectView(R.id.btn0)
    private View btn0;
    @InjectView(R.id.btn1)
    private View btn1;
    @InjectView(R.id.btn2)
    private View btn2;
    @InjectView(R.id.btn3)
    private View btn3;
    @InjectView(R.id.btn4)
    private View btn4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhinan, R.layout.zhinan);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Each button maps to the layout one number higher: btn0 opens zhinan1, through btn4,
        // which opens zhinan5.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDescActivity(R.layout.zhinan1);
            }

        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDescActivity(R.layout.zhinan2);
            }

        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDescActivity(R.layout.zhinan3);
            }

        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDescActivity(R.layout.zhinan4);
            }

        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDescActivity(R.layout.zhinan5);
            }

        });
    }

    /**
     * The animation is applied right after startActivity so it covers this transition.
     */
    private void startDescActivity(int contentView) {
        Intent intent = new Intent(ZhiNanActivity.this, DescActivity.class);
        intent.putExtra("contentView", contentView);
        startActivity(intent);
        animateLeftIn();
    }

    @Override
    public void finish() {
        // Overriding finish gives every close, from the back button or system back, the right-out
        // animation.
        super.finish();
        animateRightOut();
    }

}
