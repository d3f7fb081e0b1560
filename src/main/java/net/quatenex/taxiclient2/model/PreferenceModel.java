/*
 * Stores and reads the app's settings in the default SharedPreferences: boolean flags, the
 * logged-in user and its socket login info as JSON strings, and recent crash times and address
 * history as "&&"-joined strings. Every write goes through one lazily created editor and is
 * committed at once. Server addresses are chosen by matching a plate number's prefix against
 * static region tables, then reading a key from the loginServerWebUrls.properties asset; in dev
 * mode, test entries and a URL stored in preferences take priority. The city name, update URL and
 * login URL are cached in static fields that all instances share for the life of the process.
 */
package net.quatenex.taxiclient2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenbeto.taxioncall.communication.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.quatenex.taxiclient2.entity.LoginStateEnum;
import net.quatenex.taxiclient2.entity.LoginUser;
import net.quatenex.taxiclient2.entity.SocketLoginInfo;
import net.quatenex.taxiclient2.exception.ItemNotExistsException;
import net.quatenex.taxiclient2.helper.ApplicationConfigHelper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceModel {
    private final Logger log = LoggerFactory.getLogger("taxiclient");
    private final Context context;
    private final SharedPreferences prefs;
	/**
	 * Created on the first write by initPrefsEdit and reused for every later write; each put or
	 * remove commits straight after.
	 */
	private SharedPreferences.Editor prefsEdit;

    /**
     * Consulted only in dev mode, and before the regular table.
     */
    private final static Map<String, RegionDto> platePrefix2CityCodeMap4Test = new HashMap<String, RegionDto>();
    /**
     * Maps a two-character plate prefix to the region whose cityCode selects a login URL key in
     * the properties asset.
     */
    private final static Map<String, RegionDto> platePrefix2CityCodeMap = new HashMap<String, RegionDto>();
    static {
        platePrefix2CityCodeMap4Test.put("浙A", new RegionDto("test", "浙江省杭州市"));

        platePrefix2CityCodeMap.put("浙A", new RegionDto("zjHZ", "浙江省杭州市"));
        platePrefix2CityCodeMap.put("浙J", new RegionDto("zjTZ", "浙江省台州市"));
        platePrefix2CityCodeMap.put("赣A", new RegionDto("jxNC", "江西省南昌市"));
        platePrefix2CityCodeMap.put("苏E", new RegionDto("jsSZ", "江苏省苏州市"));
    }

    /**
     * Pairs a cityCode, used to build property keys, with the display cityName returned by
     * getCityName.
     */
    private static class RegionDto {
        private final String cityCode;
        private final String cityName;

        public RegionDto(String cityCode, String cityName) {
            super();
            this.cityCode = cityCode;
            this.cityName = cityName;
        }
    }

	/**
	 * Binds to the app's default SharedPreferences; the context is kept for opening assets later.
	 */
	public PreferenceModel(Context c) {
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
	}

    /**
     * 获取所有键值对的Map
     */
	public Map<String, ?> getAllSystemProperties() {
		// Android documents the map from getAll as one that must not be modified.
		return prefs.getAll();
	}

	private boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

    private String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	private boolean contains(String key) {
		return prefs.contains(key);
	}

	private void putBoolean(String key, boolean value) {
		initPrefsEdit();
		prefsEdit.putBoolean(key, value);
		commitPrefsEdit();
	}

	private void putString(String key, String value) {
		initPrefsEdit();
		prefsEdit.putString(key, value);
		commitPrefsEdit();
	}

	/**
	 * Removes one key through the shared editor and commits straight away.
	 */
	public void removeSystemProperties(String key) {
		initPrefsEdit();
		prefsEdit.remove(key);
		commitPrefsEdit();
	}

    public SharedPreferences getDefaultSharedPreferences() {
        return prefs;
    }

	/**
	 * Synchronized so that concurrent first writes don't create two editors; the single editor is
	 * then shared by all put and remove calls.
	 */
	private synchronized void initPrefsEdit() {
		if (prefsEdit == null) {
			prefsEdit = prefs.edit();
		}
	}

	/**
	 * commit writes synchronously, and its boolean result is not checked.
	 */
	private void commitPrefsEdit() {
		if (prefsEdit != null) {
			prefsEdit.commit();
		}
	}

    /**
     * 是否开启测试定位。
     */
	public boolean isTestLocationEnabled() {
		return getBoolean("test.location.enabled", false);
	}

	/**
	 * Returns null when nothing is stored, including after putLoginedUserInPreference(null) has
	 * stored an empty string. It also returns null when any required key is missing or malformed,
	 * because getInt/getString throw JSONException and the catch clears u.
	 */
	public LoginUser getLoginedUserInPreference() {
		LoginUser u = null;
		String loginedUserJson = getString("preference.logined.user", "");
		if (StringUtils.isEmpty(loginedUserJson)) {
			return u;
		}
		try {
			Log.d("taxiclient", loginedUserJson);
			u = new LoginUser();
			JSONObject j = new JSONObject(loginedUserJson);
			u.setTaxiId(j.getInt("taxiId"));
			u.setId(StringUtils.defaultString(j.getString("id")));
			u.setPhone(StringUtils.defaultString(j.getString("phone")));
			u.setPlateNumber(StringUtils.defaultString(j.getString("plateNumber")));
			u.setReferencePhone(StringUtils.defaultString(j.getString("referencePhone")));
			u.setUsername(StringUtils.defaultString(j.getString("username")));
			// The state is stored as its int value by putLoginedUserInPreference and mapped back
			// to the enum here.
			u.setState(LoginStateEnum.valueOf(j.getInt("state")));
			Date putTime = DateUtils.string2DateTime(j.getString("putTime"));
			if (putTime.before(DateUtils.addDay(new Date(), -20))) {
				//已经过期
			}
			// Socket info is read from its own key, so a user can come back with null socket info
			// when that key is empty or fails to parse.
			u.setSocketLoginInfo(getSocketLoginInfo());
		} catch (JSONException e) {
			Log.e("taxiclient", "", e);
			u = null;
		}
		return u;
	}

	/**
	 * A null user clears both the user key and the socket info key. Otherwise u.getState() must be
	 * non-null, and putTime records the time of this write.
	 */
	public void putLoginedUserInPreference(LoginUser u) {
		if (u == null) {
			putString("preference.logined.user", "");
			putSocketLoginInfo(null);
		}
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("taxiId", u.getTaxiId());
				json.put("id", StringUtils.defaultString(u.getId()));
				json.put("phone", StringUtils.defaultString(u.getPhone()));
				json.put("plateNumber", StringUtils.defaultString(u.getPlateNumber()));
				json.put("referencePhone", StringUtils.defaultString(u.getReferencePhone()));
				json.put("username", StringUtils.defaultString(u.getUsername()));
				json.put("state", u.getState().getValue());
				json.put("putTime", StringUtils.defaultString(DateUtils.date2StringBySecond(new Date())));
			}
			catch (JSONException e) {
				Log.e("taxiclient", "", e);
			}
			putString("preference.logined.user", json.toString());
			putSocketLoginInfo(u.getSocketLoginInfo());
		}
	}

	/**
	 * Every key except password is required, and a missing one makes the method return null.
	 * password is checked with has(), so entries stored without it still parse.
	 */
	private SocketLoginInfo getSocketLoginInfo() {
		SocketLoginInfo s = null;
		String str = getString("preference.socket.login.info", "");
		if (StringUtils.isEmpty(str)) {
			return s;
		}
		try {
			s = new SocketLoginInfo();
			JSONObject j = new JSONObject(str);
			s.setDriverId(j.getString("driverId"));
			s.setDriverPhone(j.getString("driverPhone"));
			s.setServerAddress(j.getString("serverAddress"));
			s.setServerName(j.getString("serverName"));
			s.setServerPort(j.getInt("serverPort"));
			s.setTaxiId(j.getInt("taxiId"));
			s.setToken(j.getString("token"));
			s.setPlateNumber(j.getString("plateNumber"));
			s.setUsername(j.getString("username"));
			if (j.has("password")) {
                s.setPassword(j.getString("password"));
            }
			s.setReferencePhone(j.getString("referencePhone"));

			Date putTime = DateUtils.string2DateTime(j.getString("putTime"));
			s.setPutTime(putTime);
			if (putTime.before(DateUtils.addDay(new Date(), -7))) {
				//已经过期
			}
		} catch (JSONException e) {
			Log.e("taxiclient", "", e);
			s = null;
		}
		return s;
	}

	/**
	 * A null argument stores an empty string, which getSocketLoginInfo reads back as null.
	 */
	private void putSocketLoginInfo(SocketLoginInfo s) {
		if (s == null) {
			putString("preference.socket.login.info", "");
		}
		else {
			JSONObject json = new JSONObject();
			try {
				json.put("driverId", StringUtils.defaultString(s.getDriverId()));
				json.put("driverPhone", StringUtils.defaultString(s.getDriverPhone()));
				json.put("serverAddress", StringUtils.defaultString(s.getServerAddress()));
				json.put("serverName", StringUtils.defaultString(s.getServerName()));
				json.put("serverPort", s.getServerPort());
				json.put("taxiId", s.getTaxiId());
				json.put("token", StringUtils.defaultString(s.getToken()));
				json.put("plateNumber", StringUtils.defaultString(s.getPlateNumber()));
				json.put("username", StringUtils.defaultString(s.getUsername()));
				json.put("referencePhone", StringUtils.defaultIfEmpty(s.getReferencePhone(), ""));
				json.put("putTime", StringUtils.defaultString(DateUtils.date2StringBySecond(new Date())));
                json.put("password", StringUtils.defaultString(s.getPassword()));
			}
			catch (JSONException e) {
				Log.e("taxiclient", "", e);
			}
			putString("preference.socket.login.info", json.toString());
		}
	}

    /**
     * 是否是该版本应用的第一次运行。
     */
	public boolean isFirstRun(int versionCode) {
        // Each versionCode has its own key, and the first call flips it to false, so the method
        // answers true once per version. For example, with versionCode 12 the first call returns
        // true and later calls return false, and versionCode 13 starts at true again.
        String key = "preference.is.first.run." + versionCode;
		boolean b = getBoolean(key, true);
        if (b) {
            putBoolean(key, false);
        }
        return b;
	}

    public boolean isAutoTakeToForeground() {
        return getBoolean("is.auto.take.to.foreground", true);
    }
	public void setAutoTakeToForeground(boolean isAutoTakeToForeground) {
		putBoolean("is.auto.take.to.foreground", isAutoTakeToForeground);
	}

    /**
     * 最近三次的闪退时间是否在一个循环内。
     */
	public boolean isCrashTimeTooMany() {
		// Needs three stored times (addCrashTimeDetail keeps at most three), each no more than
		// 7000 ms after the one before. Crashes 5 s and then 6 s apart give true, a single gap of
		// 8 s gives false, and fewer than three entries give false.
		List<Date> list = getCrashTimeDetails();
		if (list.size() > 2) {
			Date lastDate = null;
			for (Date date : list) {
				if (lastDate != null) {
					if (date.getTime() - lastDate.getTime() > 7 * 1000) {
						return false;
					}
				}
				lastDate = date;
			}
			return true;
		}
		return false;
	}

	/**
	 * Parses the "&&"-joined string written by addCrashTimeDetail and skips empty pieces; an empty
	 * stored value yields an empty list.
	 */
	private List<Date> getCrashTimeDetails() {
		List<Date> list = new ArrayList<Date>();
		String crashTimeDetails = getString("crash.time.details", "");
		if (!StringUtils.isEmpty(crashTimeDetails)) {
			String[] strs = StringUtils.split(crashTimeDetails, "&&");
			for (String str : strs) {
				if (!StringUtils.isEmpty(str)) {
					list.add(DateUtils.string2DateTime(str));
				}
			}
		}
		return list;
	}

	public void addCrashTimeDetail(Date crashTime) {
		// Appends the new time and drops the oldest entries from the front until three remain:
		// stored A&&B&&C plus D becomes B&&C&&D.
		List<Date> list = getCrashTimeDetails();
		list.add(crashTime);
		while (list.size() > 3) {
			list.remove(0);
		}
		StringBuilder sb = new StringBuilder();
		for (Date date : list) {
			sb.append(DateUtils.date2StringBySecond(date)).append("&&");
		}
		// Strips the trailing "&&" left by the loop; the list always holds at least the crashTime
		// just added, so the builder is not empty here.
		if (sb.length() > 0) {
			sb.delete(sb.length() - 2, sb.length());
		}
		putString("crash.time.details", sb.toString());
	}

    public boolean isReceiveOrderWhenOffDuty() {
        return getBoolean("is.receive.order.out.duty", false);
    }

    public boolean isUseSlide2Grab() {
        return getBoolean("is.use.slide.2.grab", false);
    }

    public void setUseSlide2Grab(boolean setUseSlide2Grab) {
		putBoolean("is.use.slide.2.grab", setUseSlide2Grab);
	}

    public boolean isUseTestReconnect() {
        return getBoolean("is.use.test.reconnect", true);
    }

    public void setUseTestReconnect(boolean isUseTestReconnect) {
        putBoolean("is.use.test.reconnect", isUseTestReconnect);
    }


    public void setReceiveOrderWhenOffDuty(boolean isReceiveOrderWhenOffDuty) {
        putBoolean("is.receive.order.out.duty", isReceiveOrderWhenOffDuty);
    }

    public boolean isScreenOrientationLandscape() {
		return getBoolean("screen.orientation", true);
	}

    /**
     * True once any orientation has been written, which lets callers tell the default landscape
     * value in isScreenOrientationLandscape apart from a stored choice.
     */
    public boolean isScreenOrientationSetted() {
        return contains("screen.orientation");
    }

    public boolean isScreenOrientationLandscapeNextLogin() {
        // Reads false when the key has never been written, and the stored value otherwise.
        return contains("screen.orientation.next.login") ? getBoolean("screen.orientation.next.login", true) : false;
    }

	public void setScreenOrientationLandscape(boolean isLandscape) {
		putBoolean("screen.orientation", isLandscape);
	}

	public void setTestLocationEnabled(boolean b) {
		putBoolean("test.location.enabled", b);
	}

    public void setLoginServerWebUrl(String s) {
        // Read back only in dev mode, where a non-empty value overrides the region-based login
        // URL.
        putString("taxi.login.server.web.url", s);
    }

    /**
     * 记录最近接单或转单的电话号码。
     */
    public String getSelectedPhone() {
        return getString("selected.phone", "");
    }

    public void setSelectedPhone(String phone) {
        putString("selected.phone", phone);
    }

    private static String cityName;
    /**
     * cityName is static and is filled by the first call that finds a region. While it stays empty
     * (no matching prefix), every call repeats the lookup and loginedUser must be non-null. After
     * that, the cached name is returned whatever user is passed.
     */
    public String getCityName(LoginUser loginedUser) {
        if (StringUtils.isEmpty(cityName)) {
            String plateNumber = loginedUser.getPlateNumber();
            RegionDto r = getRegionDtoByPlateNumber(plateNumber);
            cityName = r == null ? "" : r.cityName;
        }
        return cityName;
    }

    /**
     * Returns the entry whose key the plate starts with, or null for a null plate or no match. The
     * keys are distinct two-character prefixes, so each table matches at most one entry.
     */
    private RegionDto getRegionDtoByPlateNumber(String plateNumber) {
        // 开发模式下优先匹配测试地区，未匹配时再查正式地区
        if (ApplicationConfigHelper.isDevMode()) {
            for (Map.Entry<String, RegionDto> e : platePrefix2CityCodeMap4Test.entrySet()) {
                if (plateNumber != null && plateNumber.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        RegionDto r = null;
        for (Map.Entry<String, RegionDto> e : platePrefix2CityCodeMap.entrySet()) {
            if (plateNumber != null && plateNumber.startsWith(e.getKey())) {
                r = e.getValue();
                break;
            }
        }
        return r;
    }

    private static String updateCheckUrl;
    /**
     * Loads the asset only while the static cache is empty; in dev mode the test key replaces the
     * common one. If reading fails or the key is absent, the result is null, so the next call
     * tries again.
     */
    public String getUpdateCheckUrl() {
        if (StringUtils.isEmpty(updateCheckUrl)) {
            Properties p = new Properties();
            InputStream is = null;
            try {
                is = context.getAssets().open("loginServerWebUrls.properties");
                p.load(is);
            } catch (IOException e) {
                log.error("", e);
            } finally {
                IOUtils.closeQuietly(is);
            }
            updateCheckUrl = p.getProperty("update.check.url.common");
            if (ApplicationConfigHelper.isDevMode()) {
                updateCheckUrl = p.getProperty("update.check.url.common.test");
            }
        }
        return updateCheckUrl;
    }

    private static String LoginServerWebUrl;
    public String getLoginServerWebUrl() throws ItemNotExistsException {
        // With no stored user the plate becomes empty. Unless there is a dev override or a cached
        // URL, the region lookup then fails and ItemNotExistsException is thrown.
        LoginUser u = getLoginedUserInPreference();
        return getLoginServerWebUrl(u == null ? null : u.getPlateNumber());
    }

    /**
     * Checks in order the dev-mode URL stored by setLoginServerWebUrl, the static cached URL, and
     * finally the region table and the asset. Once cached, the same URL is returned for any plate
     * number until the process ends.
     */
    public String getLoginServerWebUrl(String plateNumber) throws ItemNotExistsException {
        if (StringUtils.isEmpty(plateNumber)) {
            plateNumber = "";
        }
        if (ApplicationConfigHelper.isDevMode()) {
            String loginServerWebUrl = getString("taxi.login.server.web.url", "");
            if (!StringUtils.isEmpty(loginServerWebUrl)) {
                return loginServerWebUrl;
            }
        }
        if (!StringUtils.isEmpty(LoginServerWebUrl)) {
            return LoginServerWebUrl;
        }
        RegionDto r = getRegionDtoByPlateNumber(plateNumber);
        if (r == null) {
            throw new ItemNotExistsException("该地区尚未开通易叫车服务，敬请期待...");
        }

        // An IOException here becomes ItemNotExistsException, so callers see one exception type
        // for both an unknown region and an unreadable asset.
        Properties p = new Properties();
        InputStream is = null;
        try {
			is = context.getAssets().open("loginServerWebUrls.properties");
			p.load(is);
		}
		catch (IOException e) {
			log.error("", e);
			throw new ItemNotExistsException("读取设置时发生错误");
        }
		finally {
			IOUtils.closeQuietly(is);
		}

        // The key joins the fixed prefix with the region's cityCode; for example, cityCode zjHZ
        // reads login.server.web.url.zjHZ. A missing key yields null, which leaves the cache empty
        // for the next call.
        LoginServerWebUrl = p.getProperty("login.server.web.url." + r.cityCode);

        return LoginServerWebUrl;
    }

    /**
     * Performs the same lookup as getLoginServerWebUrl(String) but neither reads nor fills the
     * static cache, so each call reflects the plate it is given.
     */
    public String getLoginServerWebUrlNotCached(String plateNumber) throws ItemNotExistsException {
        if (StringUtils.isEmpty(plateNumber)) {
            plateNumber = "";
        }
        if (ApplicationConfigHelper.isDevMode()) {
            String loginServerWebUrl = getString("taxi.login.server.web.url", "");
            if (!StringUtils.isEmpty(loginServerWebUrl)) {
                return loginServerWebUrl;
            }
        }
        RegionDto r = getRegionDtoByPlateNumber(plateNumber);
        if (r == null) {
            throw new ItemNotExistsException("该车牌号所在地尚未开通易叫车服务，敬请期待...");
        }

        Properties p = new Properties();
        InputStream propertiesIs = null;
        try {
            propertiesIs = context.getAssets().open("loginServerWebUrls.properties");
            p.load(propertiesIs);
        }
        catch (IOException e) {
            log.error("", e);
            throw new ItemNotExistsException("读取设置时发生错误");
        }
        finally {
            IOUtils.closeQuietly(propertiesIs);
        }

        String sLoginServerWebUrl = p.getProperty("login.server.web.url." + r.cityCode);
        return sLoginServerWebUrl;
    }

	public void setRegionName(String begin) {
		putString("taxi.regionname", begin);
	}

	public String getRegionName() {
		return getString("taxi.regionname", "");
	}

	/**
	 * Splits the value written by setAddressSearchHistory, and an empty value gives an empty list.
	 * Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from it.
	 */
	public List<String> getAddressSearchHistory() {
		String history = getString("taxi.address.history", "");
		return Arrays.asList(StringUtils.split(history, "&&"));
	}

	public void setAddressSearchHistory(List<String> addressSearchHistory) {
        // Keeps the first three entries, not the last ones: [a, b, c, d] is stored as a&&b&&c.
        final int max = 3;
        if (addressSearchHistory.size() > max) {
            addressSearchHistory = addressSearchHistory.subList(0, max);
        }
		StringBuilder sb = new StringBuilder();
		for (String address : addressSearchHistory) {
			sb.append(address).append("&&");
		}
		// The two deleteCharAt calls strip the trailing "&&" left by the loop.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		putString("taxi.address.history", sb.toString());
	}

	public boolean isTtsTypeUploaded() {
		return getBoolean("is.tts.type.uploaded", false);
	}
	public void setTtsTypeUploaded(boolean uploaded) {
		putBoolean("is.tts.type.uploaded", uploaded);
	}
}
