/*
 * Checks a remote properties file for a newer version code, asks the user through a dialog,
 * downloads the APK with a progress dialog and opens the package installer. checkUpdateInfo runs
 * the check on one AsyncTask; on a newer version the dialog's update button calls update, which
 * streams the file to disk on a second AsyncTask. The isUpdating flag blocks overlapping checks,
 * and the wrapped listener clears it when the flow ends. mContext must be an Activity, because
 * both tasks cast it to call isFinishing and startActivityForResult.
 */
package net.quatenex.taxiclient2.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateManager {

	public static interface UpdateListener {
		void onOperationFinished();
	}

	/**
	 * This request code is passed to startActivityForResult when the installer opens, so the
	 * hosting Activity can match the result.
	 */
	public static final int REQUEST_CODE = 982576213;

	private final Context mContext;
	private final Logger log = LoggerFactory.getLogger("taxiclient");
	private ProgressDialog updateProgress;
	private final UpdateListener updateListener;
	/**
	 * Set when a check starts, and cleared by the wrapped listener or after the installer is
	 * launched.
	 */
	private boolean isUpdating = false;
	private final PreferenceModel preferenceModel;

	public UpdateManager(Context context, final UpdateListener updateListener) {
		mContext = context;
		preferenceModel = new PreferenceModel(context);
		// The caller's listener is wrapped so that every finish first resets isUpdating; the
		// caller's own listener may be null.
		this.updateListener = new UpdateListener() {
			@Override
			public void onOperationFinished() {
				isUpdating = false;
				if (updateListener != null) {
					updateListener.onOperationFinished();
				}
			}
		};
	}

	/**
	 * 检测升级信息
	 */
	public void checkUpdateInfo(final boolean showToastIfNoUpdate) {
		// A call made while a check, dialog or download is still active is ignored, and the
		// listener is not notified.
		if (isUpdating) {
			Log.e("taxiclient", "上次更新的界面还在显示，阻止新的更新请求");
			return;
		}

		final String updateCheckUrl = preferenceModel.getUpdateCheckUrl();
		// A missing update URL counts as up to date: the optional toast shows and the listener
		// fires at once.
		if (StringUtils.isEmpty(updateCheckUrl)) {
			log.error("获取不到更新url，不更新");
			if (showToastIfNoUpdate) {
				ToastUtils.displayTextShort(mContext, "已经是最新版本了");
			}
			updateListener.onOperationFinished();
			return;
		}

		isUpdating = true;

		AsyncTask<Void, Void, String[]> checkTask = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				String pageContent = null;
				try {
					pageContent = HttpUtils.requestURL(updateCheckUrl, 5 * 1000, 5 * 1000);
				} catch (Exception e) {
					Log.i("taxiclient", "获取版本更新信息失败");
					// An empty array marks a failed request, as distinct from null, which means no
					// newer version exists.
					return new String[0];
				}
				if (!StringUtils.isEmpty(pageContent)) {
					ByteArrayInputStream in = new ByteArrayInputStream(
							pageContent.getBytes());
					Properties props = new Properties();
					try {
						// A load failure is only logged, and whatever properties were read are
						// still used.
						props.load(in);
					} catch (IOException e) {
						Log.e("taxiclient", "", e);
					}

					int versionCode = -1;
					try {
						// Integer.valueOf(null) throws NumberFormatException, so a missing key
						// leaves versionCode at -1, just like a non-numeric value.
						versionCode = Integer.valueOf(props
								.getProperty("versionCode"));
					} catch (NumberFormatException e) {
						Log.e("taxiclient", "", e);
					}

					int currentVersionCode = ContextUtils
							.getVersionCode(mContext);

					Log.d("taxiclient", "服务器上取得主版本代码：" + versionCode + ",本地主版本代码："
							+ currentVersionCode);
					// Only a strictly higher server code offers an update. For example, server 12
					// against local 11 returns the four fields, while equal codes return null.
					if (versionCode > currentVersionCode) {
						String downloadUrl = StringUtils.encodeToUTF8(props
								.getProperty("downloadUrl"));
						String updateText = StringUtils.encodeToUTF8(props
								.getProperty("updateText"));
						String isForceStr = props.getProperty("isForce");
						Log.i("taxiclient", "检查到新版本，提示升级");
						// The fields are ordered download URL, update text, force flag, then
						// version code; onPostExecute reads them by these indices.
						return new String[] { downloadUrl, updateText,
								isForceStr, String.valueOf(versionCode) };
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				if (result == null || result.length == 0) {
					if (updateListener != null) {
						updateListener.onOperationFinished();
					}
					if (showToastIfNoUpdate) {
						// null means already up to date, while the empty array means the check
						// request failed.
						ToastUtils.displayTextShort(mContext, result == null
								? "您已经是最新版本了" : "获取版本更新信息失败");
					}
					return;
				}

				final String downloadUrl = result[0];
				String updateText = result[1];
				// Only the exact string "true" makes the update forced; a missing isForce arrives
				// as null and counts as optional.
				boolean isForce = "true".equals(result[2]);
				final String versionCode = result[3];

				SimpleAlertDialog noticeDialog = new SimpleAlertDialog(
						mContext).setTitle("软件版本更新").setMessage(updateText)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {//取消监听
									@Override
									public void onCancel(DialogInterface dialog) {
										if (updateListener != null) {
											updateListener.onOperationFinished();
										}
									}
								}).setButton1("现在更新",
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										update(downloadUrl, versionCode);
									}
								});

				// A forced update gets no postpone button.
				if (!isForce) {
					noticeDialog
							.setButton2("以后再说", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (updateListener != null) {
										updateListener.onOperationFinished();
									}
								}
							});
				}
				// The dialog is shown only while the Activity is not finishing; if show throws,
				// the flow ends through the listener.
				if (!((Activity) mContext).isFinishing()) {
					try {
						noticeDialog.show();
					} catch (Exception e) {
						log.error("", e);
						updateListener.onOperationFinished();
					}
				}
			}
		};
		checkTask.execute();
	}

	private void update(final String downloadUrl, String versionCode) {
		final SimpleAlertDialog stopDlg = new SimpleAlertDialog(mContext)
				.setTitle("停止下载?").setMessage("确认要停止下载么?");

		// The version code is part of the file name, so version 12 becomes taxiclient-12.apk under
		// UPDATE_APK_PATH and each version gets its own file.
		final String saveFileName = Constants.UPDATE_APK_PATH + "taxiclient-"
				+ versionCode + ".apk";

		final AsyncTask<Void, Integer, Void> updateTask =
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				URL url;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					url = new URL(downloadUrl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();

					is = conn.getInputStream();

					// mkdir creates only the last directory level of the update path.
					File file = new File(Constants.UPDATE_APK_PATH);
					if (!file.exists()) {
						file.mkdir();
					}

					fos = new FileOutputStream(saveFileName);

					int count = 0;
					byte[] buf = new byte[1024];
					int numread = is.read(buf);
					while (numread != -1) {
						count += numread;
						// 计算进度条的当前位置
						int progress = (int) (((float) count / length) * 100);
						// 更新进度条
						publishProgress(progress);

						fos.write(buf, 0, numread);
						numread = is.read(buf);
						// Stopping from the stop dialog interrupts the thread and marks the task
						// cancelled; either condition ends the copy, and a cancelled task runs
						// onCancelled instead of onPostExecute.
						if (Thread.currentThread().isInterrupted()) {
							return null;
						}
						if (isCancelled()) {
							return null;
						}
					}

				} catch (IOException e) {
					Log.e("taxiclient", "", e);
					// On an I/O error the partial file is deleted, so onPostExecute finds no APK
					// and ends the flow.
					File file = new File(saveFileName);
					if (file.exists()) {
						file.delete();
					}
				} finally {
					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(fos);
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				// Cancellation ends the flow through the listener without opening the installer.
				if (updateListener != null) {
					updateListener.onOperationFinished();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				if (((Activity) mContext).isFinishing()) {// activity已结束运行
					return;
				}
				updateProgress.dismiss();
				stopDlg.dismiss();

				File apkfile = new File(saveFileName);
				// A missing file means the download failed.
				if (!apkfile.exists()) {
					if (updateListener != null) {
						updateListener.onOperationFinished();
					}
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				((Activity) mContext).startActivityForResult(i, //启动安装界面
						REQUEST_CODE);
				// isUpdating is cleared directly here because the install path never calls the
				// listener.
				isUpdating = false;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the main thread with the percentage passed to publishProgress.
				updateProgress.setProgress(values[0]);
			}
		};

		stopDlg.setButtonLeft("停止下载", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel(true) interrupts the download thread, which the copy loop checks after
				// each chunk.
				updateTask.cancel(true);//终止更新
				updateProgress.dismiss();
			}
		}).setButtonRight("继续下载", null);

		updateProgress = new ProgressDialog(mContext);
		updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式
		updateProgress.setTitle("软件更新");//设置标题
		// The dialog is not cancelable, so the back key goes to the key listener below, which asks
		// before stopping.
		updateProgress.setCancelable(false);
		updateProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {//点击返回按钮监听
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					stopDlg.show();//显示停止更新对话框
					// Consuming the back key keeps the progress dialog open behind the
					// confirmation.
					result = true;
				}
				return result;
			}
		});

		updateProgress.show(); //显示进度条界面
		updateTask.execute();//更新
	}
}
