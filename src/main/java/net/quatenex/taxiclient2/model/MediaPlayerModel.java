/*
 * Queues sound requests and plays them one at a time on a background thread. Text is spoken
 * through the Android TextToSpeech engine when its two packages are installed and it initialised;
 * otherwise it goes through the Hci TTSPlayer, and raw resources or files play through a
 * MediaPlayer. init builds the single instance and starts the playback thread, and the static
 * sound and stopAllSounds calls forward to it. The thread polls the queue under soundMonitor,
 * starts one item, then waits until a completion, error or stop path clears isSoundPlaying and
 * calls notifyAll. A delayed task also reports the chosen voice type to the login server once.
 */
package net.quatenex.taxiclient2.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.StringUtils;
import com.sinovoice.hcicloudsdk.android.tts.player.TTSPlayer;
import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.common.AuthExpireTime;
import com.sinovoice.hcicloudsdk.common.InitParam;
import com.sinovoice.hcicloudsdk.common.tts.TtsConfig;
import com.sinovoice.hcicloudsdk.common.tts.TtsInitParam;
import com.sinovoice.hcicloudsdk.player.TTSCommonPlayer;
import com.sinovoice.hcicloudsdk.player.TTSPlayerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import net.quatenex.taxiclient2.BaseActivity;
import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.dto.SoundDto;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.util.ContextUtils;
import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaPlayerModel {

	private static final Logger log = LoggerFactory.getLogger("taxiclient");

	/**
	 * Set by init and cleared by destroy; the static methods do nothing while it is null.
	 */
	private static volatile MediaPlayerModel instance = null;

	private MediaPlayer mediaPlayer;
	private final Context context;

	/**
	 * Each flag is set when the constructor's package lookup finds its package. TextToSpeech is
	 * only created when both are set.
	 */
	private boolean isTtsInstalled = false;
	private boolean isTtsResInstalled = false;

	/**
	 * Stays 0 until the first successful onInit. Both the 4 s fallback and later onInit calls test
	 * it.
	 */
	private volatile int ttsInitTimes = 0;
	private volatile boolean ttsUsable = false;

	private TextToSpeech tts;

	private TTSPlayer hciTtsPlayer;
	private TtsConfig hciTtsConfig;

	/**
	 * Holds the rest of the current batch. _sound replaces its contents, and an id-matched stop
	 * clears it.
	 */
	private LinkedBlockingQueue<SoundDto> soundQueue = new LinkedBlockingQueue<SoundDto>();
	private final Object soundMonitor = new Object();
	private Thread soundThread;
	/**
	 * Id of the batch being played. It is reset to null once the queue is empty after an item
	 * ends, so the same id can be requested again.
	 */
	private String soundId;
	/**
	 * True from the start of an item until a completion, error or stop path clears it. The
	 * playback thread waits on soundMonitor while it is true.
	 */
	private boolean isSoundPlaying = false;

	/**
	 * Creates a Handler with no argument, so it must run on a thread that has a Looper. Delayed
	 * fallback, voice report and re-initialisation all run on that thread.
	 */
	private MediaPlayerModel(final Context context, final String driverId) {
		this.context = context;
		isSoundPlaying = false;
		mediaPlayer = new MediaPlayer();
		// Stop and reset return the player to idle so it can take a new data source, then the
		// waiting playback thread is released.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (soundMonitor) {
					log.error("^^^^^MediaPlayer complete");
					mp.stop();
					mp.reset();
					isSoundPlaying = false;
					soundMonitor.notifyAll();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				log.error("mediaPlayer error:" + what + "," + extra);
				synchronized (soundMonitor) {
					mediaPlayer.reset();
					isSoundPlaying = false;
					soundMonitor.notifyAll();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also invoke
				// the completion listener.
				return true;
			}
		});

		ttsInitTimes = 0;
		try {
			// When the package is absent, NameNotFoundException leaves the flag false.
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.iflytek.tts", 0);
			if (pi != null) {
				isTtsInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.iflytek.ttsres.xiaoyan", 0);
			if (pi != null) {
				isTtsResInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		final Handler handler = new Handler();
		if (isTtsInstalled && isTtsResInstalled) {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// onInit can fire more than once. Only the first successful call marks
					// TextToSpeech usable and counts it; a failed first call leaves it unusable,
					// so the 4 s fallback starts the Hci player. Any call after a success disables
					// it and moves speech to the Hci player on the handler's thread.
					if (ttsInitTimes > 0) {
						ttsUsable = false;
						log.error("tts is not usable");
						handler.post(new Runnable() {
							@Override
							public void run() {
								initHci();
							}
						});
					} else {
						ttsUsable = status == TextToSpeech.SUCCESS;
						if (ttsUsable) {
							ttsInitTimes++;
						}

						if (status == TextToSpeech.SUCCESS && tts != null) {
							log.debug("tts inited:" + status);
							try {
								// The method is looked up reflectively, so a runtime without it
								// only logs the exception and keeps the default engine.
								Method m = tts.getClass().getMethod("setEngineByPackageName", String.class);
								if (m != null) {
									m.invoke(tts, "com.iflytek.tts");
								}
							} catch (Exception e) {
								log.error("", e);
							}
							tts.setLanguage(Locale.CHINESE);
							tts.isLanguageAvailable(Locale.CHINESE);
							// 注册语音播放完成事件
							tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
								@Override
								public void onUtteranceCompleted(String utteranceId) {
									log.error("^^^^^^^^^^^^^^^^tts complete");
									synchronized (soundMonitor) {
										isSoundPlaying = false;
										soundMonitor.notifyAll();
									}
								}
							});
						}
					}
				}
			});
			// If no successful onInit has arrived within 4000 ms and no Hci player exists, it
			// falls back to the Hci player.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ttsInitTimes == 0 && hciTtsPlayer == null) {
						initHci(); // 如果未初始化成功，则初始化灵云播放器
					}
				}
			}, 4000);
		} else {
			initHci(); // 如果未安装讯飞语音引擎，则直接初始化灵云播放器
		}

		// 语音类型尚未上报时，5秒后上报所用的语音类型
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 5 s after construction, after the 4 s fallback on the same handler. A
				// non-null hciTtsPlayer therefore means text goes through the Hci player and
				// "lingyun" is reported; otherwise "xunfei" is reported.
				final PreferenceModel pm = new PreferenceModel(context);
				if (!pm.isTtsTypeUploaded()) {
					final boolean uselingyun = hciTtsPlayer != null;
					new Thread() {
						@Override
						public void run() {
							try {
								String loginServerWebUrl;
								try {
									// The context must be a BaseActivity with a logged-in user. A
									// missing login server URL ends the report silently.
									loginServerWebUrl = pm.getLoginServerWebUrlNotCached(((BaseActivity) context).getLoginedUser()
											.getPlateNumber());
								} catch (ItemNotExistsException e) {
									return;
								}
								String s;
								try {
									Map<String, String> paramsMap = new HashMap<String, String>();
									paramsMap.put("driverId", driverId);
									paramsMap.put("deviceUuid", ContextUtils.getDeviceUUID(context));
									paramsMap.put("osType", "" + OsType.ANDROID.getValue());
									paramsMap.put("voiceType", uselingyun ? "lingyun" : "xunfei");
									s = HttpUtils.requestURLPost(loginServerWebUrl + "/recordVoiceTypeLog.htm", paramsMap, null, 12000, 12000);
								} catch (IOException e) {
									return;
								}
								// Only a body of exactly "true" marks the type as reported, and
								// the flag is written on the handler thread. Any other reply
								// leaves it unset, so a later construction reports again.
								if (s.equals("true")) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											pm.setTtsTypeUploaded(true);
										}
									});
								}
							} catch (Exception e) {
								log.error("", e);
							}
						};
					}.start();
				}
			}
		}, 5000);
	}

	/**
	 * Creates the singleton and starts its playback thread. Later calls only log and keep the
	 * first context and driver id.
	 */
	public static void init(Context context, String driverId) {
		if (instance == null) {
			instance = new MediaPlayerModel(context, driverId);
			instance.initPlaySoundTask();
		} else {
			log.error("MediaPlayerModel has already bean created!");
		}
	}

	/**
	 * Releases both speech backends, the Hci system and the MediaPlayer while holding
	 * soundMonitor. It then interrupts the playback thread, so its wait ends with
	 * InterruptedException and the thread returns.
	 */
	private void destroyInstance() {
		synchronized (soundMonitor) {
			if (tts != null) {
				tts.shutdown();
				tts = null;
			}
			if (hciTtsPlayer != null) {
				try {
					if (hciTtsPlayer.canStop()) {
						hciTtsPlayer.stop();
					}
					hciTtsPlayer.release();
				} catch (Exception e) {
					log.error("", e);
				}
				hciTtsPlayer = null;
			}
			HciCloudSys.hciRelease();

			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (soundThread != null) {
				soundThread.interrupt();
			}
		}
	}

	/**
	 * Clearing the instance after release lets a later init build a fresh one.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.destroyInstance();
			instance = null;
		}
	}

	/**
	 * 初始化灵云语音平台
	 */
	private synchronized void initHci() {
		// On success, authorization is checked and the TTSPlayer and play config are created. If
		// hciInit fails, hciTtsPlayer stays null and ttsSpeak ends text items at once.
		if (context != null) {
			InitParam initparam = new InitParam();

			// 配置文件路径，这里要设置成有读写权限的路径
			String authDirPath = this.context.getFilesDir().getAbsolutePath();
			initparam.addParam("authPath", authDirPath);

			// Automatic cloud authorization is off; hciCheckAuth renews it right after init
			// instead.
			initparam.addParam("autoCloudAuth", "no");
			initparam.addParam("cloudUrl", "http://api.hcicloud.com:8888");
			initparam.addParam("platformId", "YOUR_PLATFORM_ID");
			initparam.addParam("appNo", "YOUR_APP_NO");
			initparam.addParam("developerId", "YOUR_DEVELOPER_ID");
			initparam.addParam("developerKey", "YOUR_DEVELOPER_KEY");

			// SD卡是否可用
			if (ContextUtils.hasSdCard()) {
				// 配置日志参数
				String sdcardPath = Constants.SDCARD;
				// 这里把日志目录放到SDcard上

				String logPath = sdcardPath + "/taxiclient/";
				File file = new File(logPath);
				if (!file.exists() || !file.isDirectory()) {
					file.mkdirs();
				}

				// 日志文件地址
				initparam.addParam("logFilePath", logPath);

				// 日志数量
				initparam.addParam("logFileCount", "5");

				// 日志大小
				initparam.addParam("logFileSize", "1024");

				// 日志等级
				initparam.addParam("logLevel", "2");
			}
			// 初始化
			int errCode;
			errCode = HciCloudSys.hciInit(initparam.getStringConfig(), context);
			if (errCode == 0) {
				hciCheckAuth();

				TtsInitParam ttsInitParam = new TtsInitParam();
				// Voice data is looked up in the app's native library directory, which API 9 names.
				ttsInitParam.addParam("dataPath", Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
						? context.getApplicationInfo().nativeLibraryDir
						: "/data/data/" + ContextUtils.getPackageName(context) + "/lib");
				ttsInitParam.addParam("fileFlag", "android_so");
				// The same cap key initialises the player and goes into every play config, so both
				// must change together.
				String capKey = "tts.local.zhangnan.poi";
				ttsInitParam.addParam("initCapKeys", capKey);

				hciTtsPlayer = new TTSPlayer();
				hciTtsPlayer.init(ttsInitParam.getStringConfig(), new TTSPlayerListener() {
					@Override
					public void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent evt) {
						if (TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_END == evt) {
							// Completion is signalled from a new thread, so the player's callback
							// never waits for soundMonitor.
							new Thread() {
								@Override
								public void run() {
									log.error("^^^^^^^^^^^hciTts complete");
									synchronized (soundMonitor) {
										isSoundPlaying = false;
										soundMonitor.notifyAll();
									}
								};
							}.start();
						}
					}

					@Override
					public void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, int progress, int totalduration) {
					}

					@Override
					public void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent event, int errorcode) {
					}
				});

				hciTtsConfig = new TtsConfig();
				hciTtsConfig.addParam("capKey", capKey);
				hciTtsConfig.addParam("audioFormat", "pcm16k16bit");
			} else {
				Log.e("taxiclient", "灵云系统初始化失败,errCode:" + errCode);
			}
		}
	}

	private void hciCheckAuth() {
		// 获得授权
		// 系统初始化成功后，可以通过getExpireTime查询授权过期时间（单位：秒）
		Date dtCurTime = new Date();
		// Both times are in seconds. With expiry 3 days ahead the gap is 259200, below 604800, so
		// authorization is requested again.
		long curTimeValue = dtCurTime.getTime() / 1000;
		AuthExpireTime expiredTime = new AuthExpireTime();
		int nRet = HciCloudSys.hciGetAuthExpireTime(expiredTime);
		// 获取失败或不足一周即过期时重新授权
		if (nRet != 0 || (expiredTime.getExpireTime() - curTimeValue) < 604800L) {
			int errCode = HciCloudSys.hciCheckAuth();
			if (errCode != 0) {
				log.error("hciCheckAuth failed:" + errCode);
			}
		}
	}

	private void initPlaySoundTask() {
		soundThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						synchronized (soundMonitor) {
							// Polling before waiting lets items that are already queued start
							// without a notify.
							SoundDto soundDto = soundQueue.poll();
							while (soundDto == null) {
								// wait releases soundMonitor, so _sound can enqueue and notify
								// meanwhile.
								soundMonitor.wait();
								soundDto = soundQueue.poll();
								if (Thread.currentThread().isInterrupted()) {
									break;
								}
							}
							soundId = soundDto.getSoundId();

							// Only one field of an item is used, checked in order: text, then file
							// path, then raw resource id. An item with none sets no flag, so the
							// loop moves straight on.
							if (!StringUtils.isEmpty(soundDto.getSoundString())) {
								ttsSpeak(soundDto.getSoundString());
							} else if (!StringUtils.isEmpty(soundDto.getSoundResPath())) {
								sound(soundDto.getSoundResPath());
							} else if (soundDto.getSoundResId() != 0) {
								sound(soundDto.getSoundResId());
							}

							// Loops because notifyAll also wakes the thread for other changes;
							// only a cleared flag ends the item.
							while (isSoundPlaying) {
								soundMonitor.wait();
							}
							// peek leaves the next item queued. An empty queue means the batch is
							// over, so soundId is cleared.
							SoundDto soundDto2 = soundQueue.peek();
							if (soundDto2 == null) {
								soundId = null;
							}
						}
					} catch (InterruptedException e) {
						return;
					}
					// An interrupt seen outside the wait also ends the thread.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
				}
			}
		};
		soundThread.start();
	}

	/**
	 * Requires both packages, a successful onInit, a live engine and Chinese language data.
	 * Otherwise ttsSpeak uses the Hci player.
	 */
	private boolean isTtsAvailable() {
		boolean inited = isTtsInstalled && isTtsResInstalled;
		inited = inited && ttsUsable;
		inited = inited && (tts != null);
		if (!inited) {
			return false;
		}
		int ret = tts.isLanguageAvailable(Locale.CHINESE);
		if (ret == TextToSpeech.LANG_MISSING_DATA || ret == TextToSpeech.LANG_NOT_SUPPORTED) {
			return false;
		}
		return true;
	}

	/**
	 * Plays through the shared MediaPlayer, which the completion and error listeners reset to
	 * idle. On any exception the flag is cleared and waiters are woken, so the queue does not
	 * stall.
	 */
	private void sound(int resid) {
		synchronized (soundMonitor) {
			isSoundPlaying = true;
			AssetFileDescriptor f = null;
			try {
				f = context.getResources().openRawResourceFd(resid);
				mediaPlayer.setDataSource(f.getFileDescriptor(), f.getStartOffset(), f.getLength());
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception ex) {
				log.error("", ex);
				isSoundPlaying = false;
				soundMonitor.notifyAll();
			} finally {
				if (f != null) {
					try {
						f.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * An empty path returns without setting the flag. A missing file ends the item at once.
	 */
	private void sound(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		synchronized (soundMonitor) {
			isSoundPlaying = true;
			FileInputStream fis = null;
			try {
				File file = new File(path);
				if (!file.exists()) {
					isSoundPlaying = false;
					soundMonitor.notifyAll();
					return;
				}
				fis = new FileInputStream(file);
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
				mediaPlayer.setLooping(false);
				mediaPlayer.start();
			} catch (Exception ex) {
				log.error("", ex);
				isSoundPlaying = false;
				soundMonitor.notifyAll();
			} finally {
				IOUtils.closeQuietly(fis);
			}
		}
	}

	/**
	 * Stops every backend and clears the flag, so the playback thread stops waiting and takes the
	 * next queued item, if any. The queue itself is left intact here.
	 */
	private void _stopAllSounds() {
		synchronized (soundMonitor) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				log.error("^^^^^MediaPlayer complete1");
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			if (tts != null) {
				tts.stop();
			}
			if (hciTtsPlayer != null && hciTtsPlayer.canStop()) {
				hciTtsPlayer.stop();
			}
			isSoundPlaying = false;
			soundMonitor.notifyAll();
		}
	}

	/**
	 * Acts only when the given id equals the batch in progress. An empty or different id, or no
	 * current batch, leaves playback running.
	 */
	private void _stopAllSounds(String soundId) {
		synchronized (soundMonitor) {
			if (!StringUtils.isEmpty(this.soundId) && StringUtils.equals(soundId, this.soundId)) {
				soundQueue.clear();
				_stopAllSounds();
			}
		}
	}

	/**
	 * Each call clears the queue and stops playback, but queues the new batch only if its id
	 * differs from the playing one. For example, calling "a" while "a" plays just stops it; the
	 * thread then finds the queue empty and clears soundId, so a third "a" plays. Calling "b"
	 * replaces "a".
	 */
	private void _sound(String soundId, SoundDto... soundDtos) {
		for (SoundDto soundDto : soundDtos) {
			soundDto.setSoundId(soundId);
		}
		synchronized (soundMonitor) {
			String oldSoundId = this.soundId;
			soundQueue.clear();
			_stopAllSounds();
			if (StringUtils.isEmpty(oldSoundId) || !StringUtils.equals(soundId, oldSoundId)) {
				this.soundId = soundId;
				soundQueue.addAll(Arrays.asList(soundDtos));
				soundMonitor.notifyAll();
			}
		}
	}

	/**
	 * QUEUE_FLUSH drops anything the engine still holds. The utterance id lets the completion
	 * listener fire. If neither backend takes the text, or a call throws, the item ends at once.
	 */
	private void ttsSpeak(String text) {
		synchronized (soundMonitor) {
			isSoundPlaying = true;
			try {
				if (isTtsAvailable()) {
					if (tts != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, soundId);
						tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
					}
				} else {
					if (hciTtsPlayer != null) {
						hciTtsPlayer.play(text, hciTtsConfig.getStringConfig());
					} else {
						isSoundPlaying = false;
						soundMonitor.notifyAll();
					}
				}
			} catch (Exception e) {
				isSoundPlaying = false;
				soundMonitor.notifyAll();
			}
		}
	}

	/**
	 * Every item is tagged with soundId before queuing. Calls before init or after destroy do
	 * nothing.
	 */
	public static void sound(String soundId, SoundDto... soundDtos) {
		if (instance != null) {
			instance._sound(soundId, soundDtos);
		}
	}

	public static void stopAllSounds(String soundId) {
		if (instance != null) {
			instance._stopAllSounds(soundId);
		}
	}

	public static void stopAllSounds() {
		if (instance != null) {
			instance._stopAllSounds();
		}
	}

}
