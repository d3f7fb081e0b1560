/*
 * Shows a static screen whose layout id arrives in the contentView extra; it wires only the back
 * button and slides out on finish.
 */
package net.quatenex.taxiclient2;

import android.os.Bundle;
import android.view.View;

import net.quatenex.taxiclient2.common.InjectView;

public class DescActivity extends BaseActivity {

	public static final String CONTENT_VIEW = "contentView";

	@InjectView(R.id.btnBack)
	private View btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is absent; the given layout must contain btnBack.
		int layoutId = getIntent().getIntExtra(CONTENT_VIEW, 0);

		setContentView(layoutId, layoutId);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		animateRightOut();
	}
}
