package com.fenbeto.taxioncall.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenbeto.taxioncall.communication.entity.enums.CallType;
import com.fenbeto.taxioncall.communication.entity.enums.TaxiState;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.CcOrderMessage;
import com.fenbeto.taxioncall.communication.message.common.CcRequestMatchMessage;
import com.fenbeto.taxioncall.communication.message.common.ManualMessage;
import com.fenbeto.taxioncall.communication.message.common.MatchCallerMessage;
import com.fenbeto.taxioncall.communication.message.common.OrderTcMessage;
import com.fenbeto.taxioncall.communication.message.common.PushMatchMessage;
import com.fenbeto.taxioncall.communication.message.common.SendStateMessage;
import com.fenbeto.taxioncall.communication.message.tocc.NullMessage;
import com.fenbeto.taxioncall.communication.util.UUIDGenerator;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;

/**
 * Every message class of the library, filled with values that put each optional block on the
 * wire, comes back from encode() and fromBytes() with the same fields.
 */
public class MessageCodecTest {

	private static final String ID = "0123456789abcdef0123456789abcdef";

	@Test
	public void everyMessageSurvivesEncodeAndDecode() throws Exception {
		List<Class<?>> types = messageClasses();
		assertTrue(types.size() > 100);
		List<String> failures = new ArrayList<String>();
		for (Class<?> type : types) {
			AbstractMessage m = (AbstractMessage) fill(type);
			try {
				IoBuffer frame = m.encode();
				assertEquals(m.getLength(), frame.remaining());
				// a trailing byte shows that fromBytes stops at the frame's end
				IoBuffer in = IoBuffer.allocate(frame.remaining() + 1).put(frame).put((byte) 9).flip();
				AbstractMessage back = AbstractMessage.fromBytes(in);
				assertNotNull("unknown command", back);
				assertEquals(1, in.remaining());
				assertEquals(type, back.getClass());
				assertEquals(m.getSequence32(), back.getSequence32());
				byte[] sent = frame.array();
				for (Field f : fields(type)) {
					String diff = compare(f.get(m), f.get(back), type.getSimpleName() + "." + f.getName());
					// a field may differ only if the frame does not carry it (derived or optional)
					if (diff != null && !offWire(m, f, f.get(back), sent)) {
						failures.add(diff);
					}
				}
			} catch (Throwable e) {
				failures.add(type.getSimpleName() + ": " + e);
			}
		}
		assertEquals(String.join("\n", failures), 0, failures.size());
	}

	/**
	 * A grab's messages carry the passenger's addresses as UTF-8 text after one length byte:
	 * text of 128 to 255 bytes comes back whole, and longer text is cut at a whole character.
	 */
	@Test
	public void longAddressesSurviveTheGrabsMessages() throws Exception {
		String road = "路".repeat(60);
		for (Class<?> type : Arrays.asList(ManualMessage.class, PushMatchMessage.class, OrderTcMessage.class, SendStateMessage.class)) {
			AbstractMessage m = (AbstractMessage) fill(type);
			field(type, "startStr").set(m, road);
			field(type, "destinationStr").set(m, "路".repeat(100));
			AbstractMessage back = AbstractMessage.fromBytes(m.encode());
			assertEquals(type.getSimpleName(), road, field(type, "startStr").get(back));
			assertEquals(type.getSimpleName(), "路".repeat(85), field(type, "destinationStr").get(back));
		}
	}

	/** The order made from a call-center message keeps that message's caller as its web caller. */
	@Test
	public void callCenterOrdersKeepTheirOwnCaller() throws Exception {
		CcOrderMessage order = (CcOrderMessage) fill(CcOrderMessage.class);
		order.setCallerId(ID.replace('0', 'a'));
		assertEquals(order.getCallerId(), order.toOrder(false, false).getCallerWebId());
		CcRequestMatchMessage request = (CcRequestMatchMessage) fill(CcRequestMatchMessage.class);
		field(CcRequestMatchMessage.class, "callerId").set(request, ID.replace('0', 'b'));
		assertEquals(ID.replace('0', 'b'), request.toOrder(false, "13912345678", false).getCallerWebId());
	}

	/** MatchCallerMessage's ids and phone have no length byte, so another width is refused. */
	@Test
	public void matchCallerMessageRefusesIdsOfAnotherWidth() throws Exception {
		for (String name : Arrays.asList("driverId", "taxiPhoneNumber", "orderId")) {
			MatchCallerMessage m = (MatchCallerMessage) fill(MatchCallerMessage.class);
			field(MatchCallerMessage.class, name).set(m, "123456789");
			try {
				m.encode();
				fail(name);
			} catch (IllegalStateException e) {
				assertEquals("The length of " + name + " must be " + (name.endsWith("Id") ? 32 : 11), e.getMessage());
			}
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Field f : fields(type)) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Whether the frame stays the same with the field set to the value; a field that getBytes
	 * checks but does not write (IllegalStateException) counts as off the wire.
	 */
	private static boolean offWire(AbstractMessage m, Field f, Object value, byte[] sent) throws Exception {
		Object old = f.get(m);
		f.set(m, value);
		try {
			return Arrays.equals(sent, m.encode().array());
		} catch (IllegalStateException e) {
			return true;
		} finally {
			f.set(m, old);
		}
	}

	private static List<Class<?>> messageClasses() throws Exception {
		File root = new File(AbstractMessage.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> types = new ArrayList<Class<?>>();
		collect(new File(root, "com/fenbeto/taxioncall/communication/message"), "com.fenbeto.taxioncall.communication.message", types);
		return types;
	}

	private static void collect(File dir, String pkg, List<Class<?>> types) throws Exception {
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				collect(f, pkg + "." + name, types);
			} else if (name.endsWith(".class") && !name.contains("$")) {
				Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
				if (AbstractMessage.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()) && c != NullMessage.class) {
					types.add(c);
				}
			}
		}
	}

	private static Object fill(Class<?> type) throws Exception {
		Object o = type.getConstructor().newInstance();
		for (Field f : fields(type)) {
			Object v = value(f.getName(), f.getType(), f.getGenericType());
			if (v != null) {
				f.set(o, v);
			}
		}
		if (o instanceof AbstractMessage) {
			((AbstractMessage) o).setSequence(UUIDGenerator.generateBytes());
		}
		return o;
	}

	private static Object value(String name, Class<?> t, java.lang.reflect.Type generic) throws Exception {
		String n = name.toLowerCase();
		if (t == String.class) {
			if (n.contains("phone")) {
				return "13912345678";
			} else if (n.equals("timestamp")) {
				return "20140513010203";
			}
			return n.contains("geoindexserverid") ? "geo00001" : "0123456789abcdef0123456789abcdef";
		} else if (t == byte.class || t == Byte.class) {
			return (byte) 1;
		} else if (t == short.class || t == Short.class) {
			return (short) 2;
		} else if (t == int.class || t == Integer.class) {
			return 3;
		} else if (t == long.class || t == Long.class) {
			return 1400000000000L;
		} else if (t == double.class || t == Double.class) {
			return 5.5d;
		} else if (t == float.class || t == Float.class) {
			return 6.5f;
		} else if (t == boolean.class || t == Boolean.class) {
			return true;
		} else if (t == Date.class) {
			return new Date(1400000000000L);
		} else if (t == CallType.class) {
			return CallType.VIP;
		} else if (t == TaxiState.class) {
			return TaxiState.NOT_EMPTY_ALLOW_CARPOOLING;
		} else if (t.isEnum()) {
			return t.getEnumConstants()[0];
		} else if (t == byte[].class) {
			return new byte[] {1, 2, 3};
		} else if (t.isArray()) {
			Object array = Array.newInstance(t.getComponentType(), 1);
			Array.set(array, 0, value(name, t.getComponentType(), t.getComponentType()));
			return array;
		} else if (List.class.isAssignableFrom(t)) {
			List<Object> list = new ArrayList<Object>();
			Class<?> item = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
			list.add(value(name, item, item));
			return list;
		} else if (t.getName().startsWith("com.fenbeto")) {
			return fill(t);
		}
		return null;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != AbstractMessage.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String compare(Object a, Object b, String path) throws Exception {
		if (a == null || b == null) {
			return a == b ? null : path + ": " + a + " != " + b;
		}
		if (a instanceof AbstractMessage && !String.valueOf(((AbstractMessage) a).getSequence32())
				.equals(((AbstractMessage) b).getSequence32())) {
			return path + ": sequence";
		}
		if (a.getClass().getName().startsWith("com.fenbeto") && !a.getClass().isEnum()) {
			for (Field f : fields(a.getClass())) {
				String d = compare(f.get(a), f.get(b), path + "." + f.getName());
				if (d != null) {
					return d;
				}
			}
			return null;
		}
		if (a instanceof Collection) {
			Object[] x = ((Collection<?>) a).toArray();
			Object[] y = ((Collection<?>) b).toArray();
			if (x.length != y.length) {
				return path + ": size";
			}
			for (int i = 0; i < x.length; i++) {
				String d = compare(x[i], y[i], path + "[" + i + "]");
				if (d != null) {
					return d;
				}
			}
			return null;
		}
		if (a.getClass().isArray()) {
			boolean same = Array.getLength(a) == Array.getLength(b);
			for (int i = 0; same && i < Array.getLength(a); i++) {
				same = Array.get(a, i).equals(Array.get(b, i));
			}
			return same ? null : path + ": array";
		}
		return a.equals(b) ? null : path + ": " + a + " != " + b;
	}
}
