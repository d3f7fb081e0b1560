/*
 * Shows a title and editable text taken from intent extras and hands the edited text back to the
 * caller. The return button, and also the back key, put the current text into the CONTENT extra
 * and finish with RESULT_OK. A one-shot timer toggles the soft keyboard shortly after the screen
 * opens.
 */
package net.quatenex.taxiclient2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.taxiclient2.common.InjectView;

/**
 * 显示下一级数据
 * 
 *
 */
public class SubContentActivity extends BaseActivity {
    /**
     * Keys for intent extras; the caller supplies TITLE and CONTENT, and CONTENT also carries the
     * edited text back. BTN_TEXT is not read here.
     */
    public static final String TITLE = "title";

    public static final String CONTENT = "content";

    public static final String BTN_TEXT = "btnText";

    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.content)
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sub_content, R.layout.sub_content_port);
        title.setText(getIntent().getStringExtra(TITLE));
        content.setText(getIntent().getStringExtra(CONTENT));

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text replaces CONTENT on the starting intent, and that same intent is
                // returned as the result data.
                getIntent().putExtra(CONTENT, content.getText().toString());
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        // 显示键盘
        Timer timer = new Timer();
        // TimerTask runs on the Timer's background thread once, after 200 ms. toggleSoftInput
        // shows the keyboard if it is hidden and hides it if it is shown.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back goes through the return button, so it also returns RESULT_OK with the edited text
        // instead of cancelling.
        returnBtn.performClick();
    }

    /** {@inheritDoc} */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.finish();
    }

}
