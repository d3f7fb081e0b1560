/*
 * Loads settings from the bundled applicationConfig.properties asset into static fields and serves
 * them through static getters. init must run before any getter, because until then they return
 * false, null or 0. The login key is the exception: it is read from string resources on every
 * call.
 */
package net.quatenex.taxiclient2.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.quatenex.taxiclient2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用程序配置管理
 */
public abstract class ApplicationConfigHelper {
	private static final Logger log = LoggerFactory.getLogger("taxiclient");
	
	/**
	 * The private constructor and the abstract modifier together keep the class from being
	 * instantiated, so every member is static.
	 */
	private ApplicationConfigHelper(){}

	private static boolean isDevMode;
	
	/**
	 * 是否是开发模式
	 */
	public static boolean isDevMode() {
		return isDevMode;
	}

	private static String buildNumber;

	/**
	 * 编译号
	 * @return
	 */
	public static String getBuilderNumber() {
		return buildNumber;
	}
	
	private static String KEY_IS_DEV_MODE = "app.devMode";

	private static String KEY_BUILD_NUMBER = "app.build.number";

	/**
	 * 测试用版本号
	 */
	private static int versionCodeTest;
	
	private static String KEY_VERSION_CODE_TEST= "version.code.test";
	
	/**
	 * 初始化服务器地址
	 */
	private static String initServerWebUrl;
	
	private static String INIT_SERVER_WEB_URL = "init.server.web.url";

	public static void init(Context context) {
		Properties properties = new java.util.Properties();
		InputStream in = null;
		// A missing or unreadable asset is only logged. The properties stay empty, so the lookups
		// below yield false, null or an unchanged version code.
		try {
			in = context.getAssets().open(
					"applicationConfig.properties");
			properties.load(in);
		} catch (IOException e) {
			log.debug("", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.debug("", e);
				}
			}
		}

		String temp = properties.getProperty(KEY_IS_DEV_MODE, "false");
		// Only the exact strings "1" and "true" turn dev mode on, so "TRUE" or "yes" leave it off.
		isDevMode = "1".equals(temp) || "true".equals(temp);

		buildNumber = properties.getProperty(KEY_BUILD_NUMBER);
		
		try{
			// A missing or non-numeric value throws inside valueOf and is ignored. versionCodeTest
			// then keeps its previous value, which is 0 on the first run.
			versionCodeTest = Integer.valueOf(properties.getProperty(KEY_VERSION_CODE_TEST));
		}catch (Exception e) {
		}
		
		//初始化服务器地址
		initServerWebUrl = properties.getProperty(INIT_SERVER_WEB_URL);
	}
	
	/**
	 * 获得初始化服务器地址
	 */
	public static String getInitServerWebUrl(){
		return initServerWebUrl;
	}
	
	public static String getLoginServerWebKey(Context context){
		return context.getString(R.string.login_server_web_key);
	}
	
	/**
	 * 获得版本号,只供测试版上使用
	 * 
	 * @return
	 */
	public static int getVersionCodeTest() {
		return versionCodeTest;
	}
 
}
