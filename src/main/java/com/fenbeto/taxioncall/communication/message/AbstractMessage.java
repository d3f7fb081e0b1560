package com.fenbeto.taxioncall.communication.message;

import com.fenbeto.taxioncall.communication.common.TOCPConstants;
import com.fenbeto.taxioncall.communication.message.common.*;
import com.fenbeto.taxioncall.communication.message.common.resp.*;
import com.fenbeto.taxioncall.communication.message.tocc.*;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Base of every TOCP message. A frame is, big-endian: int total length (counting itself), int
 * command, 16 sequence bytes, 2 reserved bytes (written 0), then the body from getBytes().
 */
public abstract class AbstractMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private byte[] sequence;

	public abstract int getCommand();

	/**
	 * The body only; null is sent as an empty body.
	 */
	public abstract byte[] getBytes();

	/**
	 * Reads the body from a buffer that ends where the body ends.
	 */
	public abstract void valueOf(IoBuffer buf);

	public byte[] getSequence() {
		return sequence;
	}

	public void setSequence(byte[] sequence) {
		this.sequence = sequence;
	}

	/**
	 * The sequence as 32 lower-case hex characters, or null while it is unset.
	 */
	public String getSequence32() {
		if (sequence == null) {
			return null;
		}
		char[] cs = new char[sequence.length * 2];
		for (int i = 0; i < sequence.length; i++) {
			cs[i * 2] = HEX[(sequence[i] >> 4) & 0x0F];
			cs[i * 2 + 1] = HEX[sequence[i] & 0x0F];
		}
		return new String(cs);
	}

	public void setSequence32(String sequence32) {
		if (sequence32 == null) {
			this.sequence = null;
			return;
		}
		byte[] bs = new byte[sequence32.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(sequence32.substring(i * 2, i * 2 + 2), 16);
		}
		this.sequence = bs;
	}

	/**
	 * Login, quit, active and split messages (and their responses) pass before login.
	 */
	public boolean isToccMessage() {
		int code = getCommand() & 0x7FFFFFFF;
		return code >= TOCPConstants.TOK_LOGIN && code <= TOCPConstants.TOK_SPLITED;
	}

	/**
	 * The length of the whole frame.
	 */
	public int getLength() {
		return TOCPConstants.PK_HEAD_LENGTH + body().length;
	}

	/**
	 * A flipped heap buffer whose array holds exactly the frame.
	 */
	public IoBuffer encode() {
		byte[] body = body();
		IoBuffer buf = IoBuffer.wrap(new byte[TOCPConstants.PK_HEAD_LENGTH + body.length]);
		buf.putInt(TOCPConstants.PK_HEAD_LENGTH + body.length);
		buf.putInt(getCommand());
		buf.put(sequence == null ? new byte[TOCPConstants.PK_UUID_LENGTH] : sequence, 0, TOCPConstants.PK_UUID_LENGTH);
		buf.putShort((short) 0);
		buf.put(body);
		buf.flip();
		return buf;
	}

	private byte[] body() {
		byte[] body = getBytes();
		return body == null ? new byte[0] : body;
	}

	/**
	 * Reads one frame from the buffer's position and leaves the position at its end. Returns null
	 * for an unknown command.
	 */
	public static AbstractMessage fromBytes(IoBuffer buf) {
		int length = buf.getInt();
		int command = buf.getInt();
		byte[] sequence = new byte[TOCPConstants.PK_UUID_LENGTH];
		buf.get(sequence);
		buf.getShort();
		byte[] body = new byte[length - TOCPConstants.PK_HEAD_LENGTH];
		buf.get(body);
		Class<? extends AbstractMessage> type = Registry.TYPES.get(command);
		if (type == null) {
			return null;
		}
		AbstractMessage message;
		try {
			message = type.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		message.setSequence(sequence);
		message.valueOf(IoBuffer.wrap(body));
		return message;
	}

	/**
	 * Every message class of the library, keyed by its command.
	 */
	private static class Registry {

		static final Map<Integer, Class<? extends AbstractMessage>> TYPES = new HashMap<Integer, Class<? extends AbstractMessage>>();

		static {
			Class<?>[] types = {
			ActiveMessage.class, ActiveRespMessage.class, LoginMessage.class, LoginRespMessage.class,
			QuitMessage.class, QuitRespMessage.class, SplitedMessage.class,
			AddOnlineTimeMessage.class, AudioTransferLogMessage.class, AudioTransferMessage.class,
			CallerAddToGeoServerMessage.class, CallerFindNearbyTaxisMessage.class,
			CallerRemoveFromGeoServerMessage.class, CancelDisplayTcMessage.class,
			CancelDisplayTsMessage.class, CancelMatchFromCwMessage.class, CancelMatchMessage.class,
			CancelMatchTcMessage.class, CcAddCallTotalCountMessage.class, CcBalanceFeeMessage.class,
			CcCancelMatchMessage.class, CcCancelWaitMessage.class, CcConfirmMessage.class,
			CcFeedbackMessage.class, CcFindNearbyTaxisMessage.class, CcHandCloseNetworkMessage.class,
			CcHandMatchMessage.class, CcOrderCancelDisplayMessage.class, CcOrderMessage.class,
			CcReadStateMessage.class, CcRequestMatchMessage.class, CcSendStateMessage.class,
			CcUpdateGeoMessage.class, CwPushBrokenMessage.class, CwPushGeoMessage.class,
			CwPushGroupTimeoutMessage.class, EvaluationMessage.class, HeartGeoMessage.class,
			HeartLoggerMessage.class, HeartMessage.class, ManualMessage.class,
			MatchCallerMessage.class, MatchFromCallerMessage.class, MatchTcFromCallerMessage.class,
			MwTextMessage.class, NetworkFromCwMessage.class, NetworkLogMessage.class,
			NetworkMessage.class, NetworkTcFromCwMessage.class, NotifyDutyStateMessage.class,
			OrderCancelDisplayMessage.class, OrderMessage.class, OrderSubscribeCwMessage.class,
			OrderSubscribeTsMessage.class, OrderTcMessage.class, PushMatchLogMessage.class,
			PushMatchMessage.class, QueryCallersGeoMessage.class, QueryCallersMessage.class,
			ReadStateMessage.class, RemoveTaxiMessage.class, SendStateMessage.class,
			TaxiLastLocationsMessage.class, TaxiStateChangeMessage.class, TestNetworkMessage.class,
			UpdateCWMessage.class, UpdateTSMessage.class,
			AudioTransferRespMessage.class, CallerAddToGeoServerRespMessage.class,
			CallerFindNearbyTaxisRespMessage.class, CallerRemoveFromGeoServerRespMessage.class,
			CancelDisplayTcRespMessage.class, CancelDisplayTsRespMessage.class,
			CancelMatchFromCwRespMessage.class, CancelMatchRespMessage.class,
			CcBalanceFeeRespMessage.class, CcCancelWaitRespMessage.class, CcConfirmRespMessage.class,
			CcFindNearbyTaxisRespMessage.class, CcOrderCancelDisplayRespMessage.class,
			CcOrderRespMessage.class, CcReadStateRespMessage.class, CcRequestMatchRespMessage.class,
			CcUpdateGeoRespMessage.class, CwPushBrokenRespMessage.class, CwPushGeoRespMessage.class,
			CwPushGroupTimeoutRespMessage.class, EvaluationRespMessage.class,
			HeartGeoRespMessage.class, HeartLoggerRespMessage.class, HeartRespMessage.class,
			MatchCallerRespMessage.class, MatchFromCallerRespMessage.class,
			MatchTcFromCallerRespMessage.class, MwTextRespMessage.class,
			NetworkFromCwRespMessage.class, NetworkRespMessage.class, NetworkTcFromCwRespMessage.class,
			NotifyDutyStateRespMessage.class, OrderSubscribeCwRespMessage.class,
			OrderSubscribeTsRespMessage.class, PushMatchRespMessage.class,
			QueryCallersGeoRespMessage.class, QueryCallersRespMessage.class,
			ReadStateRespMessage.class, RemoveTaxiRespMessage.class,
			TaxiLastLocationsRespMessage.class, TaxiStateChangeRespMessage.class,
			TestNetworkRespMessage.class, UpdateCWRespMessage.class, UpdateTSRespMessage.class };
			for (Class<?> type : types) {
				try {
					TYPES.put(((AbstractMessage) type.newInstance()).getCommand(), type.asSubclass(AbstractMessage.class));
				} catch (Exception e) {
					throw new ExceptionInInitializerError(e);
				}
			}
		}
	}
}
