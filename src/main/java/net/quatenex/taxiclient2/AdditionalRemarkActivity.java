/*
 * Lets the user type a remark, or tap lt1 to copy the text of remark1 into the input, and returns
 * the remark to the caller under the "remark" extra.
 */
package net.quatenex.taxiclient2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.quatenex.taxiclient2.common.InjectView;

public class AdditionalRemarkActivity extends BaseActivity {

	/**
	 * The confirm button passes this as the result code instead of RESULT_OK, so the caller must
	 * test for 20; the back button sets no result, so the caller gets the default cancelled
	 * result.
	 */
	public static final int RESULT_CODE=20;
	
	@InjectView(R.id.back_btn)
	private Button backBtn;
	@InjectView(R.id.confirm_btn)
	private Button confirmBtn;
	@InjectView(R.id.remark)
	private EditText remark;
	@InjectView(R.id.lt1)
	private View lt1;
	@InjectView(R.id.remark1)
	private TextView remark1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layout arguments are the same layout, and the base class only uses the second one.
		setContentView(R.layout.additional_remark, R.layout.additional_remark);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remark.setText(remark1.getText());
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remarkStr=remark.getText().toString();
				Intent data = new Intent();
				data.putExtra("remark", remarkStr);
				setResult(RESULT_CODE, data);
				finish();
			}
		});
	}
	
}
