/*
 * Stand-in backend, for runs and tests: it replaces the app's HTTP server ({base}/xxx.htm, base
 * http://127.0.0.1:18080/taxi by default) and its dispatch server (the project's own ToccServer,
 * port 18081 by default). It keeps its state in memory, starting from the known drivers in
 * backend/drivers.csv, and computes every answer from what it was told. The texts (SMS) that the
 * real backend would send, verification codes and passwords, go to its log and to texts(phone).
 * What a caller or a dispatcher does is a public method (callTaxi, bookOrder, cancelOrder,
 * endMatch, sendVoice, sendText, putOffDuty, kick), called by a test, a start or a person's script.
 */
package backend;

import com.fenbeto.taxioncall.communication.ToccServer;
import com.fenbeto.taxioncall.communication.ToccServerHandler;
import com.fenbeto.taxioncall.communication.entity.VerifyResult;
import com.fenbeto.taxioncall.communication.entity.common.ImmediatelyOrder;
import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.DriverMessageType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.AddOnlineTimeMessage;
import com.fenbeto.taxioncall.communication.message.common.AudioTransferMessage;
import com.fenbeto.taxioncall.communication.message.common.CancelDisplayTcMessage;
import com.fenbeto.taxioncall.communication.message.common.CancelMatchTcMessage;
import com.fenbeto.taxioncall.communication.message.common.EvaluationMessage;
import com.fenbeto.taxioncall.communication.message.common.HeartMessage;
import com.fenbeto.taxioncall.communication.message.common.ManualMessage;
import com.fenbeto.taxioncall.communication.message.common.MatchTcFromCallerMessage;
import com.fenbeto.taxioncall.communication.message.common.MwTextMessage;
import com.fenbeto.taxioncall.communication.message.common.NotifyDutyStateMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderCancelDisplayMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderSubscribeTsMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderTcMessage;
import com.fenbeto.taxioncall.communication.message.common.PushMatchMessage;
import com.fenbeto.taxioncall.communication.message.common.QueryCallersMessage;
import com.fenbeto.taxioncall.communication.message.common.ReadStateMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.OrderSubscribeTsRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.QueryCallersRespMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.ReadStateRespMessage;
import com.fenbeto.taxioncall.communication.message.tocc.QuitMessage;
import com.fenbeto.taxioncall.communication.util.MapUtils;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInBackend {

	public static final int DEFAULT_HTTP_PORT = 18080;
	public static final String DEFAULT_CONTEXT_PATH = "/taxi";
	public static final int DEFAULT_DISPATCH_PORT = 18081;
	private static final String DRIVERS_RESOURCE = "backend/drivers.csv";
	private static final String APK_NAME = "taxiclient.apk";
	/** A caller reaches drivers whose last reported position lies within this many metres. */
	private static final double NEARBY_METRES = 5000;

	private final Logger log = LoggerFactory.getLogger("standin");
	private final int httpPort;
	private final String contextPath;
	private final int dispatchPort;
	private final Random random = new Random();

	private final Map<String, Taxi> taxis = new LinkedHashMap<String, Taxi>();
	private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	/** token → driverId, or "plate|phone" while that new driver waits for addFreedomDriver */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Map<String, String> callerIds = new HashMap<String, String>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** The id callTaxi gave an order → its id once grabbed (the app's Manual sequence id). */
	private final Map<String, String> grabbedIds = new HashMap<String, String>();
	private final List<Recommend> recommends = new ArrayList<Recommend>();
	private final Map<String, List<String>> texts = new HashMap<String, List<String>>();
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();

	private int updateVersionCode;
	private String updateText = "";
	private boolean updateForce;
	private byte[] updateApk = new byte[0];

	private HttpServer http;
	private ToccServer dispatch;

	public StandInBackend() {
		this(DEFAULT_HTTP_PORT, DEFAULT_CONTEXT_PATH, DEFAULT_DISPATCH_PORT);
	}

	public StandInBackend(int httpPort, String contextPath, int dispatchPort) {
		this.httpPort = httpPort;
		this.contextPath = contextPath;
		this.dispatchPort = dispatchPort;
		loadDrivers();
	}

	public static void main(String[] args) throws IOException {
		final StandInBackend backend = new StandInBackend(
				args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT, DEFAULT_CONTEXT_PATH,
				args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_DISPATCH_PORT);
		backend.start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		System.out.println("Stand-in backend at " + backend.getBaseUrl() + ", dispatch on port " + backend.dispatchPort);
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext(contextPath, this::handle);
		http.start();
		dispatch = new ToccServer("standInDispatch", dispatchPort, new Dispatch(), 4, 30, false);
		dispatch.start();
		// The dispatch server binds on its own thread; wait until it accepts.
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", dispatchPort)) {
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
		throw new IOException("dispatch server did not start on port " + dispatchPort);
	}

	public void stop() {
		if (dispatch != null) {
			dispatch.close();
			dispatch = null;
		}
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + httpPort + contextPath;
	}

	// ---------------------------------------------------------------- what tests and scripts read

	/** Every text sent to a phone, oldest first. */
	public synchronized List<String> texts(String phone) {
		return new ArrayList<String>(list(texts, phone));
	}

	/** The last text sent to a phone, or null. */
	public synchronized String lastText(String phone) {
		List<String> l = list(texts, phone);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The parameters of every HTTP request to {base}/name.htm, oldest first. */
	public synchronized List<Map<String, String>> requests(String name) {
		return new ArrayList<Map<String, String>>(list(requests, name));
	}

	/** The messages of a type that the driver sent over the socket, oldest first. */
	public synchronized <T extends AbstractMessage> List<T> received(String driverId, Class<T> type) {
		List<T> result = new ArrayList<T>();
		Driver d = drivers.get(driverId);
		if (d != null) {
			for (AbstractMessage m : d.received) {
				if (type.isInstance(m)) {
					result.add(type.cast(m));
				}
			}
		}
		return result;
	}

	/** The id of the driver with this plate and phone, or null. */
	public synchronized String driverId(String plateNumber, String phone) {
		Driver d = driver(plateNumber, phone);
		return d == null ? null : d.id;
	}

	public synchronized boolean isOnline(String driverId) {
		Driver d = drivers.get(driverId);
		return d != null && d.session != null;
	}

	public synchronized boolean isOnDuty(String driverId) {
		Driver d = drivers.get(driverId);
		return d != null && d.session != null && d.onDuty;
	}

	/** The driver who took the order, or null. */
	public synchronized String takerOf(String orderId) {
		Order o = order(orderId);
		return o == null ? null : o.takerId;
	}

	/** Sets what the update check answers: a version newer than the app's offers the apk. */
	public synchronized void setUpdate(int versionCode, String text, boolean isForce, byte[] apk) {
		this.updateVersionCode = versionCode;
		this.updateText = text;
		this.updateForce = isForce;
		this.updateApk = apk;
	}

	// ---------------------------------------------------------------- what a caller does

	/** A caller calls a taxi nearby: on-duty drivers near the caller get it. Returns the order id. */
	public synchronized String callTaxi(String callerPhone, String callerName, int longitudeE5, int latitudeE5,
			String startStr, String destinationStr) {
		Order o = newOrder(callerPhone, callerName, longitudeE5, latitudeE5, startStr, 0, 0, destinationStr, true, new Date());
		for (Driver d : drivers.values()) {
			if (d.session != null && d.onDuty && isNear(d, o)) {
				MatchTcFromCallerMessage m = new MatchTcFromCallerMessage();
				m.setCallerId(o.callerId);
				m.setCallerWebId("");
				m.setCallerName(o.callerName);
				m.setCallerLongitude(o.longitudeE5);
				m.setCallerLatitude(o.latitudeE5);
				m.setOsType(OsType.ANDROID);
				m.setCallType(CallType.NORMAL);
				m.setCallerCount((byte) 1);
				m.setStartStr(o.startStr);
				m.setDestinationStr(o.destinationStr);
				m.setExtInfo("");
				m.setOrderId(o.id);
				send(d, o, m);
			}
		}
		return o.id;
	}

	/** A caller books a taxi for a later time: every driver online gets the order. Returns its id. */
	public synchronized String bookOrder(String callerPhone, String callerName, int longitudeE5, int latitudeE5,
			String startStr, int destinationLongitudeE5, int destinationLatitudeE5, String destinationStr, Date useTime) {
		Order o = newOrder(callerPhone, callerName, longitudeE5, latitudeE5, startStr, destinationLongitudeE5,
				destinationLatitudeE5, destinationStr, false, useTime);
		for (Driver d : drivers.values()) {
			if (d.session != null) {
				OrderTcMessage m = new OrderTcMessage();
				m.setOrderId(o.id);
				m.setCallerId(o.callerId);
				m.setCallerWebId("");
				m.setCallerName(o.callerName);
				m.setCallerPhoneNumber(o.callerPhone);
				m.setOsType(OsType.ANDROID);
				m.setCallerCount((byte) 1);
				m.setCallerLongitude(o.longitudeE5);
				m.setCallerLatitude(o.latitudeE5);
				m.setStartStr(o.startStr);
				m.setDestinationLongitude(o.destinationLongitudeE5);
				m.setDestinationLatitude(o.destinationLatitudeE5);
				m.setDestinationStr(o.destinationStr);
				m.setExtInfo("");
				m.setUseTime(o.useTime);
				send(d, o, m);
			}
		}
		return o.id;
	}

	/** The caller cancels: drivers shown the order drop it; a matched driver's match ends. */
	public synchronized void cancelOrder(String orderId) {
		Order o = order(orderId);
		if (o == null || o.cancelled || o.finished) {
			return;
		}
		o.cancelled = true;
		if (o.immediately && o.takerId != null) {
			dispatch.sendMessage(o.takerId, null, endPush(o, CancelMatchReason.CALLER_CANCEL, Evaluation.UNKNOWN));
			return;
		}
		for (String driverId : o.notified) {
			AbstractMessage m;
			if (o.immediately) {
				CancelDisplayTcMessage c = new CancelDisplayTcMessage();
				c.setCallerId(o.callerId);
				c.setCanceledByCaller(true);
				c.setOrderId(o.id);
				m = c;
			} else {
				OrderCancelDisplayMessage c = new OrderCancelDisplayMessage(o.id);
				c.setCanceledByCaller(true);
				m = c;
			}
			dispatch.sendMessage(driverId, null, m);
		}
	}

	/** The caller ends a match (arrived, cancelled...) and rates the driver. */
	public synchronized void endMatch(String orderId, CancelMatchReason reason, Evaluation evaluationToDriver) {
		Order o = order(orderId);
		if (o == null || o.takerId == null || o.cancelled || o.finished) {
			return;
		}
		o.finished = true;
		o.evaluationToDriver = evaluationToDriver.getValue();
		dispatch.sendMessage(o.takerId, null, endPush(o, reason, evaluationToDriver));
	}

	/** The caller sends a voice message to the driver of the order. */
	public synchronized void sendVoice(String orderId, byte[] voice) {
		Order o = order(orderId);
		if (o == null || o.takerId == null) {
			return;
		}
		AudioTransferMessage m = new AudioTransferMessage(o.callerId, drivers.get(o.takerId).taxi.id, OsType.ANDROID, voice);
		m.setOrderId(o.id);
		dispatch.sendMessage(o.takerId, null, m);
	}

	// ---------------------------------------------------------------- what a dispatcher does

	/** Sends a text to a driver; returns its message id. */
	public synchronized String sendText(String driverId, String text, boolean isExit, boolean isTts) {
		String msgId = UUIDUtils.createId();
		MwTextMessage m = new MwTextMessage(drivers.get(driverId).taxi.id, text, isExit, isTts, driverId,
				DriverMessageType.UNKNOWN, msgId);
		m.setManagerWebId("dispatcher");
		dispatch.sendMessage(driverId, null, m);
		return msgId;
	}

	/** Puts a driver off duty. */
	public synchronized void putOffDuty(String driverId) {
		drivers.get(driverId).onDuty = false;
		dispatch.sendMessage(driverId, null, new NotifyDutyStateMessage(false));
	}

	/** The same account logged in elsewhere: the driver's session is told so and closed. */
	public void kick(String driverId) {
		dispatch.kick(driverId, QuitMessage.REASON_KICK_SAME_USER);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(contextPath.length());
			Map<String, String> p = params(ex);
			String type = "application/json; charset=UTF-8";
			byte[] body;
			if (path.equals("/" + APK_NAME)) {
				type = "application/vnd.android.package-archive";
				synchronized (this) {
					body = updateApk;
				}
			} else if (path.startsWith("/") && path.endsWith(".htm")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
				String reply;
				synchronized (this) {
					list(requests, name).add(p);
					reply = answer(name, p, host(ex));
				}
				if (reply == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				if (!reply.startsWith("{") && !reply.startsWith("[")) {
					type = "text/plain; charset=UTF-8";
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			log.error("stand-in backend failed on " + ex.getRequestURI(), e);
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private String answer(String name, Map<String, String> p, String host) {
		switch (name) {
		case "freedomLogin":
			return freedomLogin(p, host);
		case "addFreedomDriver":
			return addFreedomDriver(p);
		case "sendVerifyCode":
			return sendVerifyCode(p);
		case "verifyVerifyCode":
			return p.get("verifyCode") != null && p.get("verifyCode").equals(verifyCodes.get(p.get("phoneNumber")))
					? yes("error", "") : no("验证码错误");
		case "freedomRegister":
			return freedomRegister(p);
		case "findBackPassword": {
			Driver d = driver(p.get("plateNumber"), p.get("phoneNumber"));
			if (d == null) {
				return obj("isSuccess", "false", "message", "车牌号与手机号不匹配");
			}
			text(d.phone, "您的车辆" + d.taxi.plate + "的登录密码是" + d.taxi.password);
			return obj("isSuccess", "true", "message", "密码已通过短信发送到您的手机");
		}
		case "modifyPassword":
			return modifyPassword(p);
		case "modifyDriverName": {
			Driver d = drivers.get(p.get("id"));
			if (d == null || empty(p.get("name"))) {
				return obj("isSuccess", "no", "message", "司机不存在");
			}
			d.name = p.get("name");
			return obj("isSuccess", "yes", "message", "修改成功");
		}
		case "fetchOnlineTimeTc": {
			Driver d = drivers.get(p.get("driverId"));
			return obj("onlineTimeStr", d == null ? "" : "今日在线" + duration(minutes(d, 0)) + "\n本周在线" + duration(minutes(d, 1)));
		}
		case "fetchOrdersTc":
		case "fetchOrdersTcAll":
			return fetchOrders(p.get("driverId"), name.endsWith("All"));
		case "modifyEvaluationToCaller": {
			Order o = orders.get(p.get("id"));
			if (o == null) {
				return no("订单不存在");
			}
			o.evaluationToCaller = Integer.parseInt(p.get("evaluation"));
			o.taxiEvaluationType = Integer.parseInt(p.get("evaluationContentType"));
			o.taxiEvaluationContent = value(p.get("evaluationContent"));
			return yes("error", "");
		}
		case "recommend":
			return recommend(p);
		case "viewRecommend":
			return viewRecommend(p);
		case "fetchRankListTc":
			return rankList(p.get("driverId"));
		case "fetchDriverStatInfo":
			return statInfo(p.get("driverId"));
		case "recordVoiceTypeLog":
			return "true";
		case "taxiErrorLog":
			log.info("app error log: " + p.get("error"));
			return "";
		case "logout":
			tokens.remove(p.get("id"));
			return "";
		case "checkUpdate":
			return "versionCode=" + updateVersionCode + "\ndownloadUrl=http://" + host + ":" + httpPort + contextPath + "/" + APK_NAME
					+ "\nupdateText=" + updateText.replace("\\", "\\\\").replace("\n", "\\n") + "\nisForce=" + updateForce + "\n";
		default:
			return null;
		}
	}

	private String freedomLogin(Map<String, String> p, String host) {
		Taxi taxi = taxis.get(p.get("plateNumber"));
		if (taxi == null) {
			return no("车牌号未注册");
		}
		if (!md5(taxi.password).equalsIgnoreCase(value(p.get("password")))) {
			return no("密码错误");
		}
		String phone = p.get("phoneNumber");
		Driver d = driver(taxi.plate, phone);
		String token = UUIDUtils.createId();
		String serverId = host + ":" + dispatchPort;
		if (d == null) {
			if (!isPhone(phone)) {
				return no("手机号格式不正确");
			}
			tokens.put(token, taxi.plate + "|" + phone);
			textVerifyCode(phone);
			return obj("isSuccess", "needAddUser", "taxiId", taxi.id, "token", token, "taxiServerId", serverId);
		}
		tokens.put(token, d.id);
		return obj("isSuccess", "yes", "taxiId", taxi.id, "token", token, "taxiServerId", serverId, "driverId", d.id,
				"name", d.name, "referencePhone", d.referencePhone);
	}

	private String addFreedomDriver(Map<String, String> p) {
		Taxi taxi = taxis.get(p.get("plateNumber"));
		String phone = p.get("phoneNumber");
		if (taxi == null) {
			return no("车牌号未注册");
		}
		if (p.get("verifyCode") == null || !p.get("verifyCode").equals(verifyCodes.get(phone))) {
			return no("验证码错误");
		}
		verifyCodes.remove(phone);
		Driver d = driver(taxi.plate, phone);
		if (d == null) {
			d = addDriver(taxi, phone, "司机" + phone.substring(phone.length() - 4), UUIDUtils.createId(), "");
		}
		for (Map.Entry<String, String> e : tokens.entrySet()) {
			if (e.getValue().equals(taxi.plate + "|" + phone)) {
				e.setValue(d.id);
			}
		}
		return yes("error", "", "driverId", d.id, "name", d.name);
	}

	private String sendVerifyCode(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		if (!isPhone(phone)) {
			return no("手机号格式不正确");
		}
		if (empty(p.get("plateNumber")) || taxis.containsKey(p.get("plateNumber"))) {
			return no("该车牌号已注册");
		}
		textVerifyCode(phone);
		return yes("error", "");
	}

	private String freedomRegister(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String plate = p.get("plateNumber");
		if (p.get("verifyCode") == null || !p.get("verifyCode").equals(verifyCodes.get(phone))) {
			return no("验证码错误");
		}
		if (empty(plate) || taxis.containsKey(plate)) {
			return no("该车牌号已注册");
		}
		if (empty(p.get("name"))) {
			return no("请输入姓名");
		}
		verifyCodes.remove(phone);
		int taxiId = 1;
		for (Taxi t : taxis.values()) {
			taxiId = Math.max(taxiId, t.id + 1);
		}
		Taxi taxi = new Taxi(taxiId, plate, digits(4));
		taxis.put(plate, taxi);
		addDriver(taxi, phone, p.get("name"), UUIDUtils.createId(), "");
		text(phone, "注册成功，您的车辆" + plate + "的登录密码是" + taxi.password);
		return yes("error", "注册成功，密码已通过短信发送到" + phone);
	}

	private String modifyPassword(Map<String, String> p) {
		Taxi taxi = null;
		for (Taxi t : taxis.values()) {
			if (String.valueOf(t.id).equals(p.get("id"))) {
				taxi = t;
			}
		}
		if (taxi == null) {
			return obj("isSuccess", "no", "message", "车辆不存在");
		}
		if (!taxi.password.equals(p.get("oldPassword"))) {
			return obj("isSuccess", "no", "message", "原密码错误");
		}
		if (empty(p.get("password"))) {
			return obj("isSuccess", "no", "message", "请输入新密码");
		}
		taxi.password = p.get("password");
		return obj("isSuccess", "yes", "message", "修改成功");
	}

	private String fetchOrders(String driverId, boolean all) {
		List<String> items = new ArrayList<String>();
		List<Order> list = new ArrayList<Order>(orders.values());
		Collections.reverse(list);
		for (Order o : list) {
			if (!driverId.equals(o.takerId) || (!all && (o.immediately || o.cancelled || o.finished))) {
				continue;
			}
			List<Object> kv = new ArrayList<Object>(Arrays.asList("callerCount", 1, "callerId", o.callerId,
					"callerOsTypeInt", OsType.ANDROID.getValue(), "callerWebId", "", "destinationStr", o.destinationStr,
					"startStr", o.startStr, "callerName", o.callerName, "callerLongitudeE5", o.longitudeE5,
					"callerLatitudeE5", o.latitudeE5, "extInfo", "", "id", o.id, "callTypeInt", CallType.NORMAL.getValue(),
					"systemReward", 0, "score", 0, "ordered", true, "useTimeStrFull", time(o.useTime, "yyyy-MM-dd HH:mm:ss"),
					"callerPhoneNumber", o.callerPhone, "destinationLongitudeE5", o.destinationLongitudeE5,
					"destinationLatitudeE5", o.destinationLatitudeE5));
			if (all) {
				kv.addAll(Arrays.asList("driverId", driverId, "immediately", o.immediately,
						"evaluationToDriverInt", o.evaluationToDriver, "evaluationToCallerInt", o.evaluationToCaller,
						"taxiEvaluationTypeInt", o.taxiEvaluationType, "taxiEvaluationContent", o.taxiEvaluationContent,
						"callerEvaluationTypeInt", ChatContentType.TEXT.getValue(), "callerEvaluationContent", ""));
			}
			items.add(obj(kv.toArray()));
		}
		return "[" + String.join(",", items) + "]";
	}

	private String recommend(Map<String, String> p) {
		boolean caller = "true".equals(p.get("recommendCaller"));
		String phone = p.get("phone");
		Driver d = drivers.get(p.get("driverId"));
		if (d == null) {
			return obj("isSuccess", false, "message", "司机不存在");
		}
		if (!isPhone(phone)) {
			return obj("isSuccess", false, "message", "手机号格式不正确");
		}
		if (registered(caller, phone)) {
			return obj("isSuccess", false, "message", caller ? "该乘客已经在使用" : "该司机已经注册");
		}
		for (Recommend r : recommends) {
			if (r.caller == caller && r.phone.equals(phone)) {
				return obj("isSuccess", false, "message", "该号码已被推荐");
			}
		}
		recommends.add(new Recommend(recommends.size() + 1, d.id, phone, caller, System.currentTimeMillis()));
		text(phone, d.name + "(" + d.taxi.plate + ")推荐您" + (caller ? "使用手机叫车" : "注册成为司机"));
		return obj("isSuccess", true, "message", "推荐成功");
	}

	private String viewRecommend(Map<String, String> p) {
		boolean caller = "true".equals(p.get("recommendCaller"));
		List<String> items = new ArrayList<String>();
		for (Recommend r : recommends) {
			if (r.caller == caller && r.driverId.equals(p.get("driverId"))) {
				boolean ok = registered(caller, r.phone);
				items.add(obj("id", r.id, "creationTimeStrReadable", time(new Date(r.time), "yyyy-MM-dd HH:mm"),
						"phone", r.phone, "state", ok ? 1 : 0, "stateStr", ok ? "推荐成功" : "未注册"));
			}
		}
		return "[" + String.join(",", items) + "]";
	}

	private String rankList(String driverId) {
		if (!drivers.containsKey(driverId)) {
			return obj("isSuccess", false, "error", "司机不存在");
		}
		List<Driver> byOrders = new ArrayList<Driver>(drivers.values());
		byOrders.sort((a, b) -> orderCount(b, -1, false) - orderCount(a, -1, false));
		List<Driver> byRecommends = new ArrayList<Driver>(drivers.values());
		byRecommends.sort((a, b) -> recommendCount(b, null, -1) - recommendCount(a, null, -1));
		List<String> orderItems = new ArrayList<String>();
		List<String> recommendItems = new ArrayList<String>();
		int orderPlace = 0;
		int recommendPlace = 0;
		for (int i = 0; i < byOrders.size(); i++) {
			Driver d = byOrders.get(i);
			orderItems.add(obj("driverName", d.name, "plateNumber", d.taxi.plate, "orderCount", orderCount(d, -1, false)));
			orderPlace = d.id.equals(driverId) ? i + 1 : orderPlace;
			d = byRecommends.get(i);
			recommendItems.add(obj("driverName", d.name, "plateNumber", d.taxi.plate, "recommendCount", recommendCount(d, null, -1)));
			recommendPlace = d.id.equals(driverId) ? i + 1 : recommendPlace;
		}
		return obj("isSuccess", true, "error", "", "orderRankPlace", "第" + orderPlace + "名", "recommendRankPlace",
				"第" + recommendPlace + "名", "orderRankList", orderItems, "recommendRankList", recommendItems);
	}

	/** Score: 10 a taken order, 5 more for each the caller was satisfied with; a star every 100. */
	private String statInfo(String driverId) {
		Driver d = drivers.get(driverId);
		if (d == null) {
			return obj("isSuccess", false, "error", "司机不存在");
		}
		int score = 10 * orderCount(d, -1, false) + 5 * orderCount(d, -1, true);
		int stars = Math.min(5, 1 + score / 100);
		return obj("isSuccess", true, "error", "", "todayOnlineTime", duration(minutes(d, 0)),
				"weekOnlineTime", duration(minutes(d, 1)), "starLevel", stars + "星", "score", String.valueOf(score),
				"scoreNextLevel", String.valueOf(stars < 5 ? stars * 100 - score : 0),
				"orderCountTotal", String.valueOf(orderCount(d, -1, false)),
				"recommendCallerCountTotal", recommendCount(d, true, -1), "recommendDriverCountTotal", recommendCount(d, false, -1),
				"orderCountThisWeek", String.valueOf(orderCount(d, 0, false)),
				"orderGoodCountThisWeek", String.valueOf(orderCount(d, 0, true)),
				"recommendCallerCountThisWeek", String.valueOf(recommendCount(d, true, 0)),
				"recommendDriverCountThisWeek", String.valueOf(recommendCount(d, false, 0)),
				"orderCountLastWeek", String.valueOf(orderCount(d, 1, false)),
				"orderGoodCountLastWeek", String.valueOf(orderCount(d, 1, true)),
				"recommendCallerCountLastWeek", String.valueOf(recommendCount(d, true, 1)),
				"recommendDriverCountLastWeek", String.valueOf(recommendCount(d, false, 1)));
	}

	/** Orders the driver took and the caller did not cancel; week -1 = all, 0 = this week, 1 = last. */
	private int orderCount(Driver d, int week, boolean satisfiedOnly) {
		int n = 0;
		for (Order o : orders.values()) {
			if (d.id.equals(o.takerId) && !o.cancelled && inWeek(o.created, week)
					&& (!satisfiedOnly || o.evaluationToDriver == Evaluation.SATISFIED.getValue())) {
				n++;
			}
		}
		return n;
	}

	/** Recommendations that came true (the phone registered or called); caller null = both kinds. */
	private int recommendCount(Driver d, Boolean caller, int week) {
		int n = 0;
		for (Recommend r : recommends) {
			if (r.driverId.equals(d.id) && (caller == null || caller == r.caller) && inWeek(r.time, week)
					&& registered(r.caller, r.phone)) {
				n++;
			}
		}
		return n;
	}

	private boolean registered(boolean caller, String phone) {
		if (caller) {
			return callerIds.containsKey(phone);
		}
		for (Driver d : drivers.values()) {
			if (d.phone.equals(phone)) {
				return true;
			}
		}
		return false;
	}

	/** Minutes online that AddOnlineTime reported (one a minute); week 0 = today, 1 = this week. */
	private int minutes(Driver d, int span) {
		LocalDate today = LocalDate.now();
		LocalDate from = span == 0 ? today : today.with(DayOfWeek.MONDAY);
		int n = 0;
		for (long t : d.onlineTimes) {
			n += day(t).isBefore(from) ? 0 : 1;
		}
		return n;
	}

	private static boolean inWeek(long time, int week) {
		if (week < 0) {
			return true;
		}
		LocalDate start = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(week);
		LocalDate day = day(time);
		return !day.isBefore(start) && day.isBefore(start.plusWeeks(1));
	}

	private static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static String duration(int minutes) {
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}

	// ---------------------------------------------------------------- dispatch (socket)

	private class Dispatch implements ToccServerHandler {

		@Override
		public String getUserPassword(IoSession session, String userName, byte[] extendInfo) {
			return null; // the app logs in with the token from freedomLogin only
		}

		@Override
		public VerifyResult verifyToken(IoSession session, String userName, String token, byte[] extendInfo, boolean isReLogin) {
			synchronized (StandInBackend.this) {
				Driver d = drivers.get(userName);
				if (d == null || !userName.equals(tokens.get(token))) {
					return new VerifyResult(false, "登录已失效，请重新登录");
				}
				// extended information: phone (11 bytes), int taxiId, on-duty byte
				d.onDuty = extendInfo == null || extendInfo.length < 16 || extendInfo[15] == 1;
				return new VerifyResult(true, null);
			}
		}

		@Override
		public void onUserLoginSuccess(IoSession session, String userName) {
			synchronized (StandInBackend.this) {
				drivers.get(userName).session = session;
			}
		}

		@Override
		public void onUserSessionClosed(IoSession session, String userName, boolean isPeerClosed) {
			synchronized (StandInBackend.this) {
				Driver d = drivers.get(userName);
				if (d != null && d.session == session) {
					d.session = null;
				}
			}
		}

		@Override
		public void receivedMessage(IoSession session, String userName, String sequenceId, AbstractMessage message) {
			synchronized (StandInBackend.this) {
				Driver d = drivers.get(userName);
				if (d == null) {
					return;
				}
				d.received.add(message);
				if (message instanceof ReadStateMessage) {
					dispatch.sendMessage(d.id, sequenceId, readState(d));
				} else if (message instanceof QueryCallersMessage) {
					dispatch.sendMessage(d.id, sequenceId, queryCallers(d, (QueryCallersMessage) message));
				} else if (message instanceof ManualMessage) {
					dispatch.sendMessage(d.id, sequenceId, grab(d, (ManualMessage) message));
				} else if (message instanceof OrderSubscribeTsMessage) {
					dispatch.sendMessage(d.id, sequenceId, subscribe(d, (OrderSubscribeTsMessage) message));
				} else if (message instanceof AddOnlineTimeMessage) {
					d.onlineTimes.add(System.currentTimeMillis());
				} else if (message instanceof HeartMessage) {
					d.longitudeE5 = ((HeartMessage) message).getTaxiLongitude();
					d.latitudeE5 = ((HeartMessage) message).getTaxiLatitude();
				} else if (message instanceof CancelMatchTcMessage) {
					CancelMatchTcMessage m = (CancelMatchTcMessage) message;
					Order o = orders.get(m.getOrderId());
					if (o != null && d.id.equals(o.takerId)) {
						o.finished = true;
						o.evaluationToCaller = m.getEvaluationInt();
						o.taxiEvaluationContent = value(m.getEvaluationStr());
						// The match is over for the driver too: the app frees its map on this push.
						dispatch.sendMessage(d.id, null, endPush(o, m.getCancelReason(), Evaluation.UNKNOWN));
					}
				} else if (message instanceof EvaluationMessage) {
					EvaluationMessage m = (EvaluationMessage) message;
					Order o = orders.get(m.getOrderId());
					if (o != null && d.id.equals(o.takerId)) {
						o.evaluationToCaller = m.getEvaluationInt();
						o.taxiEvaluationType = m.getContentTypeInt();
						o.taxiEvaluationContent = value(m.getContent());
					}
				}
			}
		}

		@Override
		public void messageResponsed(IoSession session, String userName, String sequenceId, AbstractMessage message) {
			synchronized (StandInBackend.this) {
				Driver d = drivers.get(userName);
				if (d != null) {
					d.received.add(message);
				}
			}
		}
	}

	private ReadStateRespMessage readState(Driver d) {
		ReadStateRespMessage r = new ReadStateRespMessage();
		r.setTaxiState(TaxiState.EMPTY);
		r.setMatchStatus((byte) 2);
		for (Order o : orders.values()) {
			if (o.immediately && d.id.equals(o.takerId) && !o.cancelled && !o.finished) {
				r.setMatchStatus((byte) 1);
				r.setOrderId(o.id);
				r.setMatchStartTime(new Date(o.taken));
				r.setMatchNumber(o.matchNumber);
				r.setCallerId(o.callerId);
				r.setCallerWebId("");
				r.setCallerName(o.callerName);
				r.setCallerLongitude(o.longitudeE5);
				r.setCallerLatitude(o.latitudeE5);
				r.setCallerPhoneNumber(o.callerPhone);
				r.setOsType(OsType.ANDROID);
				r.setCallType(CallType.NORMAL);
				r.setCallerCount((byte) 1);
				r.setStartStr(o.startStr);
				r.setDestinationStr(o.destinationStr);
			}
		}
		return r;
	}

	/** The open calls, nearest first, at most uptoN. */
	private QueryCallersRespMessage queryCallers(Driver d, final QueryCallersMessage q) {
		List<Order> open = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.immediately && o.takerId == null && !o.cancelled) {
				open.add(o);
			}
		}
		open.sort((a, b) -> Double.compare(distance(q.getTaxiLongitude(), q.getTaxiLatitude(), a),
				distance(q.getTaxiLongitude(), q.getTaxiLatitude(), b)));
		List<ImmediatelyOrder> callers = new ArrayList<ImmediatelyOrder>();
		for (Order o : open.subList(0, Math.min(open.size(), Math.max(0, q.getUptoN())))) {
			callers.add(new ImmediatelyOrder(o.callerId, "", o.callerName, o.longitudeE5, o.latitudeE5, OsType.ANDROID,
					CallType.NORMAL, (byte) 1, null, (short) 0, o.startStr, o.destinationStr, "", false, 0, 0, false,
					o.id, (short) 0, (short) 0));
			o.notified.add(d.id);
		}
		QueryCallersRespMessage r = new QueryCallersRespMessage();
		r.setCallers(callers);
		return r;
	}

	/** A grab (Manual): the first driver gets the match, a later one status 2. */
	private PushMatchMessage grab(Driver d, ManualMessage m) {
		Order o = order(m.getOrderId());
		if (o == null) {
			for (Order x : orders.values()) {
				o = x.immediately && x.callerId.equals(m.getCallerId()) && !x.cancelled ? x : o;
			}
		}
		if (o == null || !o.immediately || o.takerId != null || o.cancelled) {
			PushMatchMessage r = new PushMatchMessage();
			r.setMatchStatus((byte) 2);
			r.setCallerWebId(m.getCallerWebId());
			r.setOrderId(m.getOrderId());
			return r;
		}
		o.takerId = d.id;
		o.taken = System.currentTimeMillis();
		// The app files the match under its Manual's id and later names the order by it; the
		// other drivers still know the order by its first id.
		orders.remove(o.id);
		grabbedIds.put(o.id, m.getSequence32());
		orders.put(m.getSequence32(), o);
		for (String other : o.notified) {
			if (!other.equals(d.id)) {
				CancelDisplayTcMessage c = new CancelDisplayTcMessage();
				c.setCallerId(o.callerId);
				c.setCanceledByCaller(false);
				c.setPlateNumber(d.taxi.plate);
				c.setOrderId(o.id);
				dispatch.sendMessage(other, null, c);
			}
		}
		PushMatchMessage r = new PushMatchMessage();
		r.setMatchStatus((byte) 1);
		r.setServerTime(new Date(o.taken));
		o.matchNumber = (short) orderCount(d, -1, false);
		r.setMatchNumber(o.matchNumber);
		r.setCallerId(o.callerId);
		r.setCallerWebId("");
		r.setCallerName(o.callerName);
		r.setCallerLongitude(o.longitudeE5);
		r.setCallerLatitude(o.latitudeE5);
		r.setCallerPhoneNumber(o.callerPhone);
		r.setOsType(OsType.ANDROID);
		r.setCallType(CallType.NORMAL);
		r.setCallerCount((byte) 1);
		r.setStartStr(o.startStr);
		r.setDestinationStr(o.destinationStr);
		r.setOrderId(m.getSequence32());
		o.id = m.getSequence32();
		return r;
	}

	/** A subscription to a booked order: the first driver gets it. */
	private OrderSubscribeTsRespMessage subscribe(Driver d, OrderSubscribeTsMessage m) {
		Order o = orders.get(m.getOrderId());
		OrderSubscribeTsRespMessage r = new OrderSubscribeTsRespMessage();
		r.setOrderId(m.getOrderId());
		r.setCallerId(m.getCallerId());
		if (o == null || o.immediately || o.takerId != null || o.cancelled) {
			r.setSuccess(false);
			return r;
		}
		o.takerId = d.id;
		o.taken = System.currentTimeMillis();
		for (String other : o.notified) {
			if (!other.equals(d.id)) {
				OrderCancelDisplayMessage c = new OrderCancelDisplayMessage(o.id);
				c.setCanceledByCaller(false);
				c.setDriverId(d.id);
				c.setPlateNumber(d.taxi.plate);
				dispatch.sendMessage(other, null, c);
			}
		}
		r.setSuccess(true);
		r.setCallerName(o.callerName);
		r.setCallerPhoneNumber(o.callerPhone);
		r.setOsType(OsType.ANDROID);
		r.setCallerCount((byte) 1);
		r.setCallerLongitude(o.longitudeE5);
		r.setCallerLatitude(o.latitudeE5);
		r.setStartStr(o.startStr);
		r.setDestinationLongitude(o.destinationLongitudeE5);
		r.setDestinationLatitude(o.destinationLatitudeE5);
		r.setDestinationStr(o.destinationStr);
		r.setUseTime(o.useTime);
		r.setCallType(CallType.NORMAL);
		return r;
	}

	private PushMatchMessage endPush(Order o, CancelMatchReason reason, Evaluation evaluation) {
		PushMatchMessage m = new PushMatchMessage();
		m.setMatchStatus((byte) 2);
		m.setServerTime(new Date());
		m.setCallerWebId("");
		m.setCancelReason(reason);
		m.setEvaluation(evaluation);
		m.setOrderId(o.id);
		return m;
	}

	private void send(Driver d, Order o, AbstractMessage m) {
		o.notified.add(d.id);
		dispatch.sendMessage(d.id, null, m);
	}

	private boolean isNear(Driver d, Order o) {
		return (d.longitudeE5 == 0 && d.latitudeE5 == 0) || distance(d.longitudeE5, d.latitudeE5, o) <= NEARBY_METRES;
	}

	private static double distance(int longitudeE5, int latitudeE5, Order o) {
		return MapUtils.getDistanceByLngLat(longitudeE5 / 1E5, latitudeE5 / 1E5, o.longitudeE5 / 1E5, o.latitudeE5 / 1E5);
	}

	// ---------------------------------------------------------------- state helpers

	private Order newOrder(String callerPhone, String callerName, int longitudeE5, int latitudeE5, String startStr,
			int destinationLongitudeE5, int destinationLatitudeE5, String destinationStr, boolean immediately, Date useTime) {
		Order o = new Order();
		o.id = UUIDUtils.createId();
		o.callerPhone = callerPhone;
		o.callerId = callerIds.computeIfAbsent(callerPhone, k -> UUIDUtils.createId());
		o.callerName = value(callerName);
		o.longitudeE5 = longitudeE5;
		o.latitudeE5 = latitudeE5;
		o.startStr = value(startStr);
		o.destinationLongitudeE5 = destinationLongitudeE5;
		o.destinationLatitudeE5 = destinationLatitudeE5;
		o.destinationStr = value(destinationStr);
		o.immediately = immediately;
		o.useTime = useTime;
		o.created = System.currentTimeMillis();
		orders.put(o.id, o);
		return o;
	}

	/** The order by its id, or by the id callTaxi gave it before it was grabbed. */
	private Order order(String id) {
		Order o = orders.get(id);
		return o != null ? o : orders.get(grabbedIds.get(id));
	}

	private Driver driver(String plate, String phone) {
		for (Driver d : drivers.values()) {
			if (d.taxi.plate.equals(plate) && d.phone.equals(phone)) {
				return d;
			}
		}
		return null;
	}

	private Driver addDriver(Taxi taxi, String phone, String name, String id, String referencePhone) {
		Driver d = new Driver();
		d.taxi = taxi;
		d.phone = phone;
		d.name = name;
		d.id = id;
		d.referencePhone = referencePhone;
		drivers.put(id, d);
		return d;
	}

	private void loadDrivers() {
		InputStream in = StandInBackend.class.getClassLoader().getResourceAsStream(DRIVERS_RESOURCE);
		if (in == null) {
			throw new IllegalStateException(DRIVERS_RESOURCE + " is not on the classpath");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",", -1);
				Taxi taxi = taxis.get(f[0]);
				if (taxi == null) {
					taxi = new Taxi(Integer.parseInt(f[4]), f[0], f[2]);
					taxis.put(f[0], taxi);
				}
				addDriver(taxi, f[1], f[3], f[5], f[6]);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void textVerifyCode(String phone) {
		String code = digits(6);
		verifyCodes.put(phone, code);
		text(phone, "您的验证码是" + code);
	}

	private void text(String phone, String text) {
		list(texts, phone).add(text);
		log.info("SMS to " + phone + ": " + text);
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		return map.computeIfAbsent(key, k -> new ArrayList<T>());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("\\d{11}");
	}

	private static String time(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** The host the app reached this server by; the dispatch server is on the same host. */
	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (empty(host)) {
			return "127.0.0.1";
		}
		int i = host.lastIndexOf(':');
		return i > 0 && !host.endsWith("]") ? host.substring(0, i) : host;
	}

	private static String yes(Object... more) {
		Object[] kv = new Object[more.length + 2];
		kv[0] = "isSuccess";
		kv[1] = "yes";
		System.arraycopy(more, 0, kv, 2, more.length);
		return obj(kv);
	}

	private static String no(String error) {
		return obj("isSuccess", "no", "error", error);
	}

	/** A JSON object from key, value pairs; a List value holds JSON texts and becomes an array. */
	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(String.valueOf(kv[i]))).append(':');
			Object v = kv[i + 1];
			if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof List) {
				sb.append('[');
				for (int j = 0; j < ((List<?>) v).size(); j++) {
					sb.append(j == 0 ? "" : ",").append(((List<?>) v).get(j));
				}
				sb.append(']');
			} else {
				sb.append(quote(String.valueOf(v)));
			}
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	// ---------------------------------------------------------------- records

	private static final class Taxi {
		final int id;
		final String plate;
		String password;

		Taxi(int id, String plate, String password) {
			this.id = id;
			this.plate = plate;
			this.password = password;
		}
	}

	private static final class Driver {
		String id;
		String phone;
		String name;
		String referencePhone;
		Taxi taxi;
		IoSession session;
		boolean onDuty;
		int longitudeE5;
		int latitudeE5;
		final List<Long> onlineTimes = new ArrayList<Long>();
		final List<AbstractMessage> received = new ArrayList<AbstractMessage>();
	}

	private static final class Order {
		String id;
		String callerId;
		String callerPhone;
		String callerName;
		int longitudeE5;
		int latitudeE5;
		String startStr;
		int destinationLongitudeE5;
		int destinationLatitudeE5;
		String destinationStr;
		boolean immediately;
		Date useTime;
		long created;
		long taken;
		short matchNumber;
		String takerId;
		boolean cancelled;
		boolean finished;
		int evaluationToDriver = Evaluation.UNKNOWN.getValue();
		int evaluationToCaller = Evaluation.UNKNOWN.getValue();
		int taxiEvaluationType = ChatContentType.TEXT.getValue();
		String taxiEvaluationContent = "";
		final Set<String> notified = new LinkedHashSet<String>();
	}

	private static final class Recommend {
		final int id;
		final String driverId;
		final String phone;
		final boolean caller;
		final long time;

		Recommend(int id, String driverId, String phone, boolean caller, long time) {
			this.id = id;
			this.driverId = driverId;
			this.phone = phone;
			this.caller = caller;
			this.time = time;
		}
	}
}
