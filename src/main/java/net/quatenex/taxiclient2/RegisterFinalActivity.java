/*
 * Collects the user's name and a picture, then sends the full registration to the server on a
 * background thread. The phone number, plate number and verify code come from the previous step as
 * a RegisterDto in the "register.dto" intent extra. Tapping the image offers camera capture or a
 * gallery pick. onActivityResult writes the chosen picture to one fixed file under
 * Constants.APP_PATH, shows it, and keeps its text form in imageText, which register() later posts
 * as the "image" parameter. Dialog and alert changes made from the worker thread go through the
 * runOnUiThread helpers at the bottom of the class.
 */
package net.quatenex.taxiclient2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.common.InjectView;
import net.quatenex.taxiclient2.dto.RegisterDto;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.model.PreferenceModel;
import net.quatenex.taxiclient2.util.AlertDialogUtils;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.FileUtils;
import net.quatenex.taxiclient2.util.HttpUtils;
import net.quatenex.taxiclient2.util.ImageUtils;
import net.quatenex.taxiclient2.view.SimpleAlertDialog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFinalActivity extends BaseActivity {
	
	/**
	 * Request codes that tell onActivityResult which picker returned. The values only need to
	 * differ from each other.
	 */
	private static final int REQUEST_LOAD_IMAGE = 1;
	private static final int REQUEST_CAPTURE_IMAGE = 2;
	
	@InjectView(R.id.name)
	private EditText name;
	@InjectView(R.id.btnRegister)
	private Button btnRegister;
	@InjectView(R.id.image)
	private ImageView image;
	
	private RegisterDto registerDto;
	
	private PreferenceModel preferenceModel;
	
	private ProgressDialog loginProgressDialog;
	private Toast toast;
	
	/**
	 * Written on the UI thread in onActivityResult and read by the registration worker thread,
	 * hence volatile. It stays null until a picture has loaded successfully.
	 */
	private volatile String imageText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.register_final, R.layout.register_final);
		// A single Toast is reused by displayToast, so a new message replaces the text of the
		// current one instead of queueing another toast.
		toast = Toast.makeText(RegisterFinalActivity.this, "", Toast.LENGTH_SHORT);
		registerDto = (RegisterDto) getIntent().getSerializableExtra("register.dto");
		preferenceModel = new PreferenceModel(RegisterFinalActivity.this);
		loginProgressDialog = new ProgressDialog(RegisterFinalActivity.this);
		// Not cancelable, so the user cannot close it while a request runs. Only
		// hideLoginProgressDialog dismisses it.
		loginProgressDialog.setCancelable(false);
		
		//导入服务资格证图片
		image.setClickable(true);
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimpleAlertDialog dlg = new SimpleAlertDialog(RegisterFinalActivity.this);
				dlg.setButton1("拍照", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!ContextUtils.hasNetwork(RegisterFinalActivity.this)) {
							displayToast("请先连接Wifi或蜂窝网络");
						} else {
							if(ContextUtils.hasSdCard()) {
								Intent intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes its photo to this fixed path through
								// EXTRA_OUTPUT, and onActivityResult reads the same path back, so
								// the two paths must stay identical. In this mode the result
								// Intent carries no image, which is why the capture branch does
								// not check data.
								File out = new File(Constants.APP_PATH,  "plateNumber.jpg");
								Uri uri = Uri.fromFile(out);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
							} else {
								displayToast("没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
							}
						}
					}
				}).setButton2("从相册选择", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!ContextUtils.hasNetwork(RegisterFinalActivity.this)) {
							displayToast("请先连接Wifi或蜂窝网络");
						} else {
							if(ContextUtils.hasSdCard()) {
								Intent intent = new Intent(Intent.ACTION_PICK, 
					                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
								// The gallery returns the picked image's content Uri in the result
								// Intent's data. onActivityResult reads it from there.
								startActivityForResult(intent, REQUEST_LOAD_IMAGE);
							} else {
								displayToast("没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
							}
						}
					}
				}).setButton3("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}).setCancelable(true);
				dlg.show();
			}
		});
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	/**
	 * Checks the network, then a non-empty name, then that a picture is present. It stops at the
	 * first failure with a toast and sends nothing.
	 */
	private void register() {
		if(!ContextUtils.hasNetwork(RegisterFinalActivity.this)) {
			displayToast("没有网络连接");
		} else {
			final String phone = registerDto.getPhoneNumber();
			final String plateNumberText = registerDto.getPlateNumber();
			final String verifyCodeText = registerDto.getVerifyCode();
			final String nameText = name.getText().toString();
			
			if(StringUtils.isEmpty(nameText)) {
				displayToast("请输入姓名");
			} else if(image.getDrawable() == null) {
				displayToast("请选择您的服务资格证图片");
			} else {
				loginProgressDialog.setTitle("正在注册,请稍候");
				loginProgressDialog.show();
				
				// Runs on a worker thread so the network call stays off the UI thread. Every exit
				// path dismisses the progress dialog before returning.
				Thread registerThread = new Thread() {
					@Override
					public void run() {
						final String loginServerWebUrl;
						try {
							// The server base URL is looked up per plate number. If that lookup
							// throws, its exception message is shown as the failure text.
							loginServerWebUrl = preferenceModel.getLoginServerWebUrlNotCached(plateNumberText);
						} catch(ItemNotExistsException e) {
							//车牌号不存在
							hideLoginProgressDialog();
							displayAlert("注册失败", e.getMessage());
							return;
						}
						
						final String result;
						try {
							final Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("phoneNumber", phone);
							paramsMap.put("name", nameText);
							paramsMap.put("plateNumber", plateNumberText);
							paramsMap.put("verifyCode", verifyCodeText);
							paramsMap.put("image", imageText);
							// Timeouts are 20000 and 12000 ms, longer than the 6000 ms used in the
							// verify-code step. This request body carries the image text.
							result = HttpUtils.requestURLPost(loginServerWebUrl + "/freedomRegister.htm", paramsMap, "utf8", 20*1000, 12*1000);
						} catch (IOException e) {
							log.error("注册失败:" + e.getMessage());
							hideLoginProgressDialog();
							displayAlert("注册失败", "连接服务器失败");
							return;
						}
						// An interrupted thread only closes the dialog and shows no alert.
						if(Thread.currentThread().isInterrupted()) {
							hideLoginProgressDialog();
							return;
						} else {
							log.debug("result:" + result);
							if(StringUtils.isEmpty(result)) {
								hideLoginProgressDialog();
								displayAlert("注册失败", "连接服务器失败");
								log.error("注册时发生错误");
							} else {
								try {
									JSONObject obj = new JSONObject(result);
									// Success only when isSuccess is exactly "yes". A missing key
									// throws JSONException and falls to the server-error alert.
									final boolean isSuccess = "yes".equals(obj.getString("isSuccess"));
									// Read before branching, so both success and failure responses
									// must contain "error". On success its text becomes the
									// message of the success dialog.
									final String error = obj.getString("error");
									if(!isSuccess) {
										//注册失败
										hideLoginProgressDialog();
										displayAlert("注册失败", error);
									} else {
										runOnUiThread(new Runnable() {
											public void run() {
												hideLoginProgressDialog();
												SimpleAlertDialog dlg = new SimpleAlertDialog(RegisterFinalActivity.this);
												dlg.setButton1("确定", new OnClickListener() {
													@Override
													public void onClick(View v) {
														// Closing the success dialog with its button
														// finishes this activity.
														finish();
													}
												});
												dlg.setTitle("注册成功");
												dlg.setMessage(error);
												dlg.show();
											}
										});
									}
									
								} catch (JSONException e) {
									log.error("", e);
									hideLoginProgressDialog();
									displayAlert("错误", "服务器异常");
								}
							}
						}
					}
				};
				registerThread.start();
			}
		}
	}
	
	/**
	 * Posts to the UI thread, so the worker thread can call it directly.
	 */
	private void displayAlert(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialogUtils.displayAlert(RegisterFinalActivity.this, title, msg, "确定");
			}
		});
	}
	
	/**
	 * Like displayAlert, this is safe to call from the worker thread because the dismiss runs on
	 * the UI thread.
	 */
	private void hideLoginProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				loginProgressDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery result needs non-null data, because the picked Uri comes from data.getData().
		if(requestCode == REQUEST_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
            String fileName = Constants.APP_PATH +  "plateNumber.jpg";
            try {
				// Reads the picked image through the content resolver and writes it to the fixed
				// file with 700 by 700 passed as bounds. On IOException, the previous image and
				// imageText are left unchanged.
				ImageUtils.changeOppositeSize(getContentResolver().openInputStream(selectedImage), fileName, 700, 700);
			} catch (IOException e1) {
				log.error("读取图片失败:" + e1.getMessage());
				displayToast("读取图片失败");
				return;
			}
            image.setImageDrawable(FileUtils.getDrawable(fileName));
            // Whatever is stored here is exactly what register() uploads.
            imageText = FileUtils.getDrawableText(fileName);
		} else if(requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
			String fileName = Constants.APP_PATH + "plateNumber.jpg";
			try {
				// For a camera result, the captured file is both the source and the destination of
				// the resize.
				ImageUtils.changeOppositeSize(new FileInputStream(fileName), fileName, 700, 700);
			} catch (IOException e) {
				log.error("读取图片失败:" + e.getMessage());
				displayToast("读取图片失败");
				return;
			}
            image.setImageDrawable(FileUtils.getDrawable(fileName));
            imageText = FileUtils.getDrawableText(fileName);
		}
	}
	
	private void displayToast(String message) {
		toast.setText(message);
		toast.show();
	}
}
