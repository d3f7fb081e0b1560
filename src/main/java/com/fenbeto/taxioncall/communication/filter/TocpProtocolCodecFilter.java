/*
 * Frames TOCP traffic. The decoder waits until a whole length-prefixed frame has arrived, then
 * passes the full frame, prefix included, to AbstractMessage.fromBytes and emits the result. The
 * encoder writes the buffer from each message's own encode(). Objects that are not AbstractMessage
 * go out unencoded, and frames that fromBytes turns into null are consumed without output.
 */
package com.fenbeto.taxioncall.communication.filter;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.BufferDataException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TOCP协议过滤器
 * 用于绑定协议中TOCP部分的编码解码器
 */
public class TocpProtocolCodecFilter extends ProtocolCodecFilter {

	private static Logger log = LoggerFactory.getLogger(TocpProtocolCodecFilter.class);
	public TocpProtocolCodecFilter() {
		// ProtocolCodecFilter builds the encoder and decoder from these classes, so both need
		// public no-argument constructors.
		super(TocpProtocolEncoder.class, TocpProtocolDecoder.class);
	}
	
	/**
	 * TOCP解码器
	 */
	public static class TocpProtocolDecoder extends CumulativeProtocolDecoder {

		@Override
		protected boolean doDecode(IoSession session, IoBuffer in,
				ProtocolDecoderOutput out) throws Exception {

			boolean decoded = false;
			// 判断是否有4字节长度前缀，以及数据是否已完整到达
			if (prefixedDataAvailable(in, 4, 30 * 1024)) {
				// The length is read without moving the position, and it counts the 4 prefix bytes
				// themselves. A value of 20 means the prefix plus 16 body bytes, and all 20 are
				// copied.
				int length = in.getInt(in.position());
				byte[] all = new byte[length];
				in.get(all);
				AbstractMessage m = AbstractMessage.fromBytes(IoBuffer.wrap(all));
				if (null != m) {
					out.write(m);
				}
				// Returns true even when fromBytes gives null, so the frame counts as consumed and
				// CumulativeProtocolDecoder calls doDecode again for any further frame already
				// buffered. Returning false keeps the bytes and waits for more input.
				decoded = true;
			}
			return decoded;
		}
		
		private boolean prefixedDataAvailable(IoBuffer buf, int prefixLength,
				int maxDataLength) {
			boolean available = false;
			// Fewer than prefixLength bytes means the length itself has not arrived yet.
			if (buf.remaining() >= prefixLength) {
				int dataLength;
				// This decoder only passes 4, which is read as a signed int; the 1- and 2-byte
				// cases read unsigned values.
				switch (prefixLength) {
				case 1:
					dataLength = buf.getUnsigned(buf.position());
					break;
				case 2:
					dataLength = buf.getUnsignedShort(buf.position());
					break;
				case 4:
					dataLength = buf.getInt(buf.position());
					break;
				default:
					throw new IllegalArgumentException("prefixLength: "
							+ prefixLength);
				}

				// A length outside 0..maxDataLength rejects the stream instead of buffering it.
				if (dataLength < 0 || dataLength > maxDataLength) {
					throw new BufferDataException("dataLength: " + dataLength);
				}

				// Compares against the remaining bytes including the prefix, which matches the
				// self-inclusive length read in doDecode.
				if (buf.remaining() >= dataLength) {
					available = true;
				}
			}

			return available;
		}
	}

	/**
	 * Tocp编码器
	 */
	public static class TocpProtocolEncoder extends ProtocolEncoderAdapter {

		@Override
		public void encode(IoSession session, Object message,
				ProtocolEncoderOutput out) throws Exception {
			if (message instanceof AbstractMessage) {
				AbstractMessage m = (AbstractMessage) message;
				// The message serializes itself, and the buffer it returns is written as the
				// frame.
				IoBuffer buf = m.encode();
				out.write(buf);
			} else {
				log.error("message is not AbstractMessage");
				// Anything that is not an AbstractMessage is logged and forwarded as it is.
				out.write(message);
			}
		}
	}

}
