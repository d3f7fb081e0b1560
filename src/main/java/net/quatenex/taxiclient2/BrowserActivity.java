/*
 * Shows a web page in a WebView, taking the address from the intent's url extra or falling back to
 * a fixed help page. When the bridge extra allows it, page script can call this activity's public
 * methods through a JavaScript interface named _Phone, and that flag is passed on only to pages on
 * the same host. Every network link the page follows opens in a new instance of this activity
 * rather than in place, and the current one closes if nothing has entered its history yet. Alerts,
 * confirms, context menus built from link fragments, a date picker and a phone dialog feed their
 * results back to the page or the system.
 */
package net.quatenex.taxiclient2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import net.quatenex.taxiclient2.common.InjectView;

import org.apache.commons.lang.StringUtils;

public class BrowserActivity extends BaseActivity {
	private static final int CALL_PHONE = 0;
	private static final int CALL_SMS = 1;
	public static final String KEY_URL = "url";
	/**
	 * Intent extra for whether _Phone is exposed; when absent it counts as true.
	 */
	private static final String KEY_BRIDGE = "bridge";
	@InjectView(R.id.webView)
	private WebView webView;
	@InjectView(R.id.progressBarWeb)
	private ProgressBar progressBarWeb;
	@InjectView(R.id.textViewLoading)
	private TextView textViewLoading;
	@InjectView(R.id.btnBack)
	private Button btnBack;
	@InjectView(R.id.linearLayoutButtons)
	private LinearLayout linearLayoutButtons;
	private Toast toast;
	private volatile ProgressDialog loadProgressDialog;
	private String selPhoneNum;
	private final Handler handler = new Handler();
	/**
	 * Set by doUpdateVisitedHistory once the WebView records a visit; until then any followed link
	 * also finishes this activity.
	 */
	private boolean historyAdded=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser, R.layout.browser);
		this.initWidgits();
	}

	private void initWidgits() {

		String url = this.getIntent().getStringExtra(KEY_URL);
		if (StringUtils.isEmpty(url)) {
			url = "http://www.taxi-help.example/driverhelp.htm";
		}
		// Host of the first page, compared with each followed link's host to decide whether the
		// new page keeps the bridge.
		final String pageHost = Uri.parse(url).getHost();
		final boolean bridge = this.getIntent().getBooleanExtra(KEY_BRIDGE, true);
		WebSettings webSettings = webView.getSettings();
		// Default cache mode, DOM storage and an application cache are set before the first load;
		// the cache is capped at 8 * 1024 * 1024 = 8388608 bytes and stored in the app cache
		// directory.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// /开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);

		// /——— 启用应用缓存 ———
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = this.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		this.webView.getSettings().setJavaScriptEnabled(true);
		if (bridge) {
			// Registers this activity object as _Phone so page script reaches its methods by that
			// name; this is skipped when the bridge extra is false.
			this.webView.addJavascriptInterface(this, "_Phone");
		}
		
		this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.webView.setScrollContainer(true);

		this.webView.setWebChromeClient(new WebChromeClient() {

			// 获取网站标题
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// Replaces the WebView's built-in alert with an activity dialog. Returning true tells
			// the WebView the alert is handled, and the JsResult is confirmed on OK or cancelled
			// on back so the page's script is not left waiting.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						BrowserActivity.this)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
										dialog.dismiss();
									}
								})
						.setTitle("提示")
						.setMessage(message)
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										result.cancel();

									}
								}).create();
				alertDialog.show();
				return true;
			}

			// Works like the alert but adds a cancel button: the page's confirm() gets true only
			// through OK, and false through cancel or back.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						BrowserActivity.this)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.cancel();
										dialog.dismiss();
									}
								}).setTitle("提示").setMessage(message)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();

							}
						}).create();
				alertDialog.show();
				return true;
			}

			// 获得网页的加载进度并显示
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar and label appear on the first progress event of each load and are hidden
				// 200 ms after progress reaches 100.
				if (progressBarWeb.getVisibility() != View.VISIBLE) {
					progressBarWeb.setVisibility(View.VISIBLE);
					textViewLoading.setVisibility(View.VISIBLE);
				}
				progressBarWeb.setProgress(newProgress);
				if (newProgress == 100) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							textViewLoading.setVisibility(View.GONE);
							progressBarWeb.setVisibility(View.GONE);
						}
					}, 200);

				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// 开始加载网页时要做的工作
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted"+BrowserActivity.this, url);
			}

			// 加载的网页需要重定向的时候就会回调这个函数告知我们应用程序
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is handled here and true is returned, so this
				// WebView never loads it in place. A network URL opens in a new BrowserActivity,
				// and the bridge stays on only if it is on here and the link's host equals the
				// first page's host, ignoring case. For example, a link from a.example to
				// A.EXAMPLE keeps the bridge but one to b.example does not. Other schemes open
				// nothing.
				Log.d("TAGoverride"+BrowserActivity.this, url);

				// 网络地址在新页面中打开
				if (url != null && URLUtil.isNetworkUrl(url)) {
					Intent i = new Intent(BrowserActivity.this,
							BrowserActivity.class);
					i.putExtra(BrowserActivity.KEY_URL, url);
					i.putExtra(KEY_BRIDGE, bridge && pageHost != null
							&& pageHost.equalsIgnoreCase(Uri.parse(url).getHost()));
					i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					BrowserActivity.this.startActivity(i);

				}
				// If the WebView has not yet recorded any history, this activity closes, so a link
				// taken during the first load leaves only the new page.
				if(!historyAdded){
					Log.d("FINISH"+BrowserActivity.this, "finish view");
					BrowserActivity.this.finish();
				}
				return true;

			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				Log.d("UpdateVisitedHistory"+BrowserActivity.this, url);
				// Marks that a page is now in history, so later link taps keep this activity open
				// beneath the new one.
				historyAdded=true;
				super.doUpdateVisitedHistory(view, url, isReload);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.d("onLoadResource"+BrowserActivity.this, url);
				super.onLoadResource(view, url);
			}

			// 加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished"+BrowserActivity.this, url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("TAGReceivedError"+BrowserActivity.this,
						errorCode + description + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		this.registerForContextMenu(webView);/* 注册上下文菜单 */

		this.webView.loadUrl(url);

		this.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BrowserActivity.this.finish();
			}
		});

	}

	
	/**
	 * Builds a menu only when the pressed element's hit-test extra, such as a link URL, contains
	 * '#'. The part after the first '#' is split on '||' into buttons, and each button is split on
	 * '|' into label and script. The label is URL-decoded and ids are numbered from 1. Example:
	 * 'x#Call%20me||Sms|doSms()' gives item 1 'Call me' and item 2 'Sms'.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		String extra = this.webView.getHitTestResult().getExtra();
		if (extra != null) {
			int type = webView.getHitTestResult().getType();
			switch (type) {
			default:

				if (extra.contains("#")) {
					extra = extra.substring(extra.indexOf("#") + 1);
					String[] btnStrs = extra.split("\\|\\|");
					int i = 1;
					for (String btn : btnStrs) {
						String[] strs = btn.split("\\|");
						menu.add(0, i++, 0, strs.length > 0 ? URLDecoder
								.decode(strs[0]) : "undefined");
					}
					menu.setHeaderTitle("请选择操作");
					super.onCreateContextMenu(menu, v, menuInfo);
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds the same button list from the hit-test extra and uses the item id minus 1 as its
	 * index. In the example above, item 2 yields 'doSms()', loaded as 'javascript:doSms()'. Item 1
	 * has no script part, so an empty string becomes 'javascript:'.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String extra = this.webView.getHitTestResult().getExtra();
		int type = webView.getHitTestResult().getType();
		switch (type) {
		default:
			if (!extra.contains("#")) {
				return super.onContextItemSelected(item);
			}
			extra = extra.substring(extra.indexOf("#") + 1);
			String[] btnStrs = extra.split("\\|\\|");
			String js = btnStrs[item.getItemId() - 1].split("\\|").length >= 2 ? btnStrs[item
					.getItemId() - 1].split("\\|")[1] : "";
			if (!js.startsWith("javascript:")) {
				js = "javascript:" + js;
			}
			webView.loadUrl(js);
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * 显示电话操作对话框
	 * 
	 * @param phone
	 */
	public void showPhoneDialog(String phone) {
		// Stored in a field so the list listener dials or texts the number from the latest call;
		// list positions 0 and 1 must match the order of R.array.phone_options.
		selPhoneNum = phone;
		new AlertDialog.Builder(this).setTitle("选择操作")
				.setItems(R.array.phone_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case CALL_PHONE:
							 Uri uriTel = Uri.parse("tel:" + selPhoneNum);
							 Intent intentTel = new
							 Intent(Intent.ACTION_CALL, uriTel);
							 intentTel.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							 dialog.dismiss();
							 BrowserActivity.this.startActivity(intentTel);
							break;
						case CALL_SMS:
							Uri uriSMS = Uri.parse("smsto:" + selPhoneNum);
							Intent intentSMS = new Intent(Intent.ACTION_SENDTO,
									uriSMS);
							intentSMS.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							dialog.dismiss();
							BrowserActivity.this.startActivity(intentSMS);
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).show();
	}

	/**
	 * 关闭当前页面
	 */
	public void finishActivity() {
		this.finish();
	}

	/**
	 * One dialog is created lazily and reused; showing does nothing while it is already on screen,
	 * and hiding does nothing before it exists.
	 */
	public void showCover(boolean isShow) {
		if (isShow) {
			if (loadProgressDialog == null || !loadProgressDialog.isShowing()) {
				if (loadProgressDialog == null) {
					loadProgressDialog = new ProgressDialog(this);
					loadProgressDialog.setMessage("正在加载，请稍候...");
					loadProgressDialog.setCancelable(true);
				}
				loadProgressDialog.show();
			}
		} else {
			if (loadProgressDialog != null) {
				loadProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 显示时间选择控件
	 * 
	 * @param date
	 *            当前时间
	 * @param textId
	 *            时间文本控件id
	 */
	public void showDatePicker(final String date, final String textId) {
		// An absent or unparseable date leaves the calendar at the current date. The month stays
		// zero-based through the dialog and back into cal.set, so no adjustment is needed.
		Date usedate = DateUtils.string2Date(date);

		final Calendar cal = Calendar.getInstance();
		if (usedate != null) {
			cal.setTime(usedate);
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);// 注意此处month为从0开始的
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view,
							int year, int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						cal.set(year, monthOfYear, dayOfMonth);
						String str = DateUtils.date2StringByDay(cal.getTime());
						// Writes the picked date, formatted by DateUtils, into the value of the
						// page element whose id is textId; for example, textId 'start' targets
						// document.getElementById('start').
						webView.loadUrl("javascript:document.getElementById('"
								+ textId + "').value = '" + str + "';");

					}
				}, year, month, day);
		dlg.show();
	}

	// 创建options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is 1, so the refresh item's id is 4, the value onOptionsItemSelected checks.
		menu.add(Menu.NONE, Menu.FIRST + 3, 0, "刷新");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 3: // 刷新
			this.webView.reload();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Only the back key is handled, and it closes this activity rather than stepping back in
	 * WebView history. Every other key returns false without reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		flag=true;
    		this.finish();
    	}
		return flag;
	}

	
	public void showMessage(String msg) {
		this.showError(msg);
	}

	/**
	 * Reuses a single Toast made with the application context, so a new message replaces the text
	 * of the one on screen instead of queuing behind it.
	 */
	public void showError(String strMsg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), strMsg,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			toast.setText(strMsg);
			toast.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed first because a dialog still showing when its activity is destroyed leaks its
		// window.
		if(this.loadProgressDialog!=null){
			loadProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// On low memory the system callback closes this page.
		finish();
	}
	

}
