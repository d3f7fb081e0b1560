/*
 * Reads the logged-in driver's system messages once from SysMsgModel in onCreate and shows them in
 * a list. Each row is labelled as coming from the system and shows the message's receive time and
 * text. After the adapter is set, the list scrolls to its last row.
 */
package net.quatenex.taxiclient2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.util.List;

import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.entity.SysMsg;
import net.quatenex.taxiclient2.model.SysMsgModel;

/**
 * 消息中心
 */
public class InboxActivity extends BaseActivity {

	@InjectView(R.id.listView)
	private ListView listView;

	@InjectView(R.id.btnBack)
	private Button btnBack;

	/**
	 * Loaded once in onCreate, so messages stored later appear only when the screen is reopened.
	 */
	private List<SysMsg> sysMsgs;

	private SysMsgModel sysMsgModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox, R.layout.inbox);

		sysMsgModel = new SysMsgModel(this);
		sysMsgs = sysMsgModel.getSysMsgs(getLoginedUser().getSocketLoginInfo().getDriverId());

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InboxActivity.this.finish();
			}
		});

		listView.setDividerHeight(0);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row inflates a new view and ignores convertView. The image is hidden so
				// that only the text message shows.
				final LayoutInflater inflater = LayoutInflater.from(InboxActivity.this);
				convertView = inflater.inflate(R.layout.msg_left_item, null);
				final TextView callerName = (TextView) convertView.findViewById(R.id.callerName);
				final TextView time = (TextView) convertView.findViewById(R.id.time);
				final TextView message = (TextView) convertView.findViewById(R.id.message);
				final ImageView image = (ImageView) convertView.findViewById(R.id.image);

				callerName.setText("系统");
				image.setVisibility(View.GONE);
				message.setVisibility(View.VISIBLE);

				SysMsg sysMsg = sysMsgs.get(position);
				time.setText(DateUtils.date2StringBySecond(sysMsg.getReceiveTime()));
				message.setText(sysMsg.getMessage());

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return sysMsgs.size();
			}
		});

		// Posted to the list's queue so the selection is applied after the adapter is attached,
		// leaving the last message in view.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
		});

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Each finish, whether from the back button or onLowMemory, plays this exit animation.
		overridePendingTransition(R.anim.right_in_middle, R.anim.right_out);
	}
}
