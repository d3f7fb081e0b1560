package com.fenbeto.taxioncall.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenbeto.taxioncall.communication.entity.VerifyResult;
import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.AddOnlineTimeMessage;
import com.fenbeto.taxioncall.communication.message.common.AudioTransferMessage;
import com.fenbeto.taxioncall.communication.message.common.TestNetworkMessage;
import com.fenbeto.taxioncall.communication.message.common.resp.TestNetworkRespMessage;
import com.fenbeto.taxioncall.communication.message.tocc.LoginMessage;
import com.fenbeto.taxioncall.communication.message.tocc.LoginRespMessage;
import com.fenbeto.taxioncall.communication.message.tocc.QuitMessage;
import com.fenbeto.taxioncall.communication.util.DateUtils;
import com.fenbeto.taxioncall.communication.util.UUIDGenerator;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Test;

/**
 * Servers and clients of the library talking over 127.0.0.1. The server accepts the password
 * "pwd-" + user and the token "token-" + user; each side answers a TestNetworkMessage with a
 * TestNetworkRespMessage carrying its sequence and nothing else.
 */
public class ToccClientServerTest {

	private static final String HOST = "127.0.0.1";
	private static final String USER = "driver1";
	private static final String ID = "0123456789abcdef0123456789abcdef";
	private static final int WAIT = 5;

	private final List<ToccClient> clients = new ArrayList<ToccClient>();
	private final List<ToccServer> servers = new ArrayList<ToccServer>();

	@After
	public void tearDown() {
		for (ToccClient client : clients) {
			client.dispose();
		}
		for (ToccServer server : servers) {
			server.close();
		}
	}

	@Test
	public void logsInWithTokenAndRefusesAWrongOne() throws Exception {
		Server server = startServer(true);
		assertTrue(login(server, USER, "token-" + USER).client.connect(false));
		assertRefused(login(server, "driver2", "token-driver1"), "令牌错误");
	}

	@Test
	public void logsInWithPasswordWithinTheTimeWindow() throws Exception {
		Server server = startServer(true);
		assertTrue(client(server, USER, "pwd-" + USER).client.connect(false));
		assertRefused(client(server, "driver2", "pwd-" + USER), "登陆名或密码错误");

		// a right sign made nine hours ago is out of the window
		LoginMessage login = new LoginMessage();
		login.setUserName("driver3");
		login.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(DateUtils.addHour(new Date(), -9)));
		login.setUserSigh(login.generateUserSign("pwd-driver3"));
		login.setClientId(UUIDUtils.createId());
		login.setSequence(UUIDGenerator.generateBytes());
		try (Socket socket = new Socket(HOST, server.port)) {
			socket.setSoTimeout(WAIT * 1000);
			socket.getOutputStream().write(login.encode().array());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame, 4, frame.length - 4);
			IoBuffer buf = IoBuffer.wrap(frame).putInt(0, frame.length);
			LoginRespMessage resp = (LoginRespMessage) AbstractMessage.fromBytes(buf);
			assertEquals(2, resp.getStatus());
			assertEquals(login.getSequence32(), resp.getSequence32());
		}
	}

	@Test
	public void messagesReachTheHandlersWithTheSender() throws Exception {
		Server server = startServer(true);
		Client client = connect(server, USER);
		client.client.sendMessage(null, online(ID));
		Object[] got = server.received.poll(WAIT, TimeUnit.SECONDS);
		assertEquals(USER, got[0]);
		assertEquals(ID, ((AddOnlineTimeMessage) got[2]).getDriverId());

		server.server.sendMessage(USER, null, online(ID));
		assertEquals(ID, ((AddOnlineTimeMessage) client.received.poll(WAIT, TimeUnit.SECONDS)).getDriverId());
	}

	@Test
	public void sendAndGetOnceReturnsTheReplyOrNull() throws Exception {
		Server server = startServer(true);
		Client client = connect(server, USER);

		TestNetworkMessage request = new TestNetworkMessage(11);
		TestNetworkRespMessage reply = (TestNetworkRespMessage) client.client.sendMessageAndGetOnce(null, request, WAIT);
		assertEquals(11, reply.getSendTimeMillis());
		assertEquals(request.getSequence32(), reply.getSequence32());

		request = new TestNetworkMessage(22);
		reply = (TestNetworkRespMessage) server.server.sendMessageAndGetOnce(USER, null, request, WAIT);
		assertEquals(22, reply.getSendTimeMillis());
		assertEquals(request.getSequence32(), reply.getSequence32());

		assertNull(client.client.sendMessageAndGetOnce(null, online(ID), 1));
		assertNull(server.server.sendMessageAndGetOnce(USER, null, online(ID), 1));
	}

	@Test
	public void bigMessagesAreSplitAndJoined() throws Exception {
		Server server = startServer(true);
		Client client = connect(server, USER);
		byte[] voice = new byte[3000];
		for (int i = 0; i < voice.length; i++) {
			voice[i] = (byte) i;
		}
		client.client.sendMessage(null, audio(voice));
		assertAudio(voice, (AbstractMessage) server.received.poll(WAIT, TimeUnit.SECONDS)[2]);

		server.server.sendMessage(USER, null, audio(voice));
		assertAudio(voice, client.received.poll(WAIT, TimeUnit.SECONDS));
	}

	@Test
	public void kickClosesTheUsersSession() throws Exception {
		Server server = startServer(true);
		Client client = connect(server, USER);
		// a second login under a name in use is refused
		assertRefused(login(server, USER, "token-" + USER), "同名用户已登录");
		// closing the refused session does not report the user who stays online
		assertNull(server.closedUsers.poll(1, TimeUnit.SECONDS));

		server.server.kick(USER, QuitMessage.REASON_KICK_SAME_USER);
		assertEquals(ToccClientHandler.CLOSE_REASON_SAME_USERNAME, (int) client.closed.poll(WAIT, TimeUnit.SECONDS));
		// the close is reported before the client marks itself logged out
		for (int i = 0; i < 100 && client.client.isLogined(); i++) {
			Thread.sleep(20);
		}
		assertFalse(client.client.isLogined());
	}

	@Test
	public void aNewLoginReplacesTheOldOne() throws Exception {
		Server server = startServer(false);
		Client first = connect(server, USER);
		Client second = connect(server, USER);
		assertEquals(ToccClientHandler.CLOSE_REASON_SAME_USERNAME, (int) first.closed.poll(WAIT, TimeUnit.SECONDS));

		server.server.sendMessage(USER, null, online(ID));
		assertNotNull(second.received.poll(WAIT, TimeUnit.SECONDS));
		assertTrue(first.received.isEmpty());
	}

	@Test
	public void messagesForAnOfflineUserWaitForTheLogin() throws Exception {
		Server server = startServer(true);
		server.server.sendMessage(USER, null, online(ID));
		Client client = connect(server, USER);
		assertEquals(ID, ((AddOnlineTimeMessage) client.received.poll(WAIT, TimeUnit.SECONDS)).getDriverId());
	}

	@Test
	public void multiClientSendsToEachServerById() throws Exception {
		Server a = startServer(true);
		Server b = startServer(true);
		ToccMultiClient multi = new ToccMultiClient(new Client());
		try {
			multi.addClient("a", HOST, a.port, USER, "pwd-" + USER, 2);
			multi.addClient("b", HOST, b.port, USER, "pwd-" + USER, 2);
			String toA = ID.replace('0', 'a');
			multi.sendMessage("b", null, online(ID));
			multi.sendMessage("a", null, online(toA));
			Object[] atA = a.received.poll(WAIT, TimeUnit.SECONDS);
			Object[] atB = b.received.poll(WAIT, TimeUnit.SECONDS);
			assertEquals(USER, atA[0]);
			assertEquals(toA, ((AddOnlineTimeMessage) atA[2]).getDriverId());
			assertEquals(ID, ((AddOnlineTimeMessage) atB[2]).getDriverId());

			// while "a" borrows b's client, closing all still closes a's own
			multi.replaceClient("a", "b");
			multi.closeAll();
			assertEquals(USER, a.closedUsers.poll(WAIT, TimeUnit.SECONDS));
		} finally {
			multi.closeAll();
		}
	}

	private static AddOnlineTimeMessage online(String driverId) {
		AddOnlineTimeMessage m = new AddOnlineTimeMessage();
		m.setDriverId(driverId);
		return m;
	}

	private static AudioTransferMessage audio(byte[] voice) {
		AudioTransferMessage m = new AudioTransferMessage(ID, 7, OsType.ANDROID, voice);
		m.setOrderId(ID);
		return m;
	}

	private static void assertAudio(byte[] voice, AbstractMessage message) {
		AudioTransferMessage m = (AudioTransferMessage) message;
		assertArrayEquals(voice, m.getVoice());
		assertEquals(ID, m.getCallerId());
		assertEquals(ID, m.getOrderId());
		assertEquals(7, m.getTaxiDeviceId());
		assertEquals(OsType.ANDROID, m.getOsType());
	}

	private static void assertRefused(Client client, String error) {
		try {
			client.client.connect(false);
			fail("login accepted");
		} catch (ToccException e) {
			assertEquals(error, e.getMessage());
		}
	}

	private Server startServer(boolean kickNewUserWithSameName) throws Exception {
		Server server = new Server();
		try (ServerSocket free = new ServerSocket(0)) {
			server.port = free.getLocalPort();
		}
		server.server = new ToccServer("test", server.port, server, 2, 30, kickNewUserWithSameName);
		servers.add(server.server);
		server.server.start();
		for (int i = 0;; i++) {
			try (Socket probe = new Socket(HOST, server.port)) {
				return server;
			} catch (IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private Client client(Server server, String user, String password) {
		Client client = new Client();
		client.client = new ToccClient("test", HOST, server.port, user, password, client, 2);
		clients.add(client.client);
		return client;
	}

	private Client login(Server server, String user, String token) {
		Client client = client(server, user, token);
		client.client.setToken(token);
		return client;
	}

	private Client connect(Server server, String user) throws ToccException {
		Client client = login(server, user, "token-" + user);
		assertTrue(client.client.connect(false));
		return client;
	}

	private static class Server implements ToccServerHandler {

		final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		final BlockingQueue<String> closedUsers = new LinkedBlockingQueue<String>();
		volatile ToccServer server;
		int port;

		public String getUserPassword(IoSession session, String userName, byte[] extendInfo) {
			return "pwd-" + userName;
		}

		public VerifyResult verifyToken(IoSession session, String userName, String token, byte[] extendInfo, boolean isReLogin) {
			return new VerifyResult(("token-" + userName).equals(token), null);
		}

		public void onUserLoginSuccess(IoSession session, String userName) {
		}

		public void onUserSessionClosed(IoSession session, String userName, boolean isPeerClosed) {
			closedUsers.add(userName);
		}

		public void receivedMessage(IoSession session, String userName, String sequenceId, AbstractMessage message) {
			if (message instanceof TestNetworkMessage) {
				server.sendMessage(userName, sequenceId, new TestNetworkRespMessage(((TestNetworkMessage) message).getSendTimeMillis()));
			} else {
				received.add(new Object[] {userName, sequenceId, message});
			}
		}

		public void messageResponsed(IoSession session, String userName, String sequenceId, AbstractMessage message) {
			received.add(new Object[] {userName, sequenceId, message});
		}
	}

	private static class Client implements ToccMultiClientHandler {

		final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<AbstractMessage>();
		final BlockingQueue<Integer> closed = new LinkedBlockingQueue<Integer>();
		volatile ToccClient client;

		public void sessionClosed(IoSession session, int reason) {
			closed.add(reason);
		}

		public void sessionLoginSuccess(IoSession session, boolean isReLogin) {
		}

		public void messageResponsed(IoSession session, String userId, String sequenceId, AbstractMessage message) {
			received.add(message);
		}

		public void receivedMessage(IoSession session, String userId, String sequenceId, AbstractMessage message) {
			if (message instanceof TestNetworkMessage) {
				client.sendMessage(sequenceId, new TestNetworkRespMessage(((TestNetworkMessage) message).getSendTimeMillis()));
			} else {
				received.add(message);
			}
		}
	}
}
