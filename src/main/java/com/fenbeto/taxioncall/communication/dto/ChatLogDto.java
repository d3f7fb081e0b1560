/*
 * Converts chat records, each a sender flag, a content type, raw content bytes and a timestamp, to
 * and from one flat byte sequence. toBytes writes the records back to back with no count or
 * separator, so fromBytes recovers the list only by reading records until the buffer runs out. The
 * buffer passed to fromBytes must therefore hold nothing but these records. The constructor taking
 * AudioTransferLogMessage builds a voice record stamped with the current time.
 */
package com.fenbeto.taxioncall.communication.dto;

import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.message.common.AudioTransferLogMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

/**
 * 聊天记录
 */
public class ChatLogDto {
	private Date time;
	private boolean isFromDriver;
	private ChatContentType chatContentType;
	private byte[] content;

	/**
	 * Stamps the record with its creation time; fromBytes later overwrites it with the decoded
	 * value.
	 */
	public ChatLogDto() {
		time = new Date();
	}

	public ChatLogDto(AudioTransferLogMessage m) {
		this.isFromDriver = m.isFromDriver();
		this.chatContentType = ChatContentType.VOICE;
		this.content = m.getVoice();
		this.time = new Date();
	}

	/**
	 * 格式：是否来自司机（1字节，0-否，1-是） + 聊天记录类型 （1字节）+ 聊天内容长度 (2字节) 
	 * + 聊天内容 （n字节）+ time（8字节）
	 */
	public static byte[] toBytes(List<ChatLogDto> list) {
		// The buffer grows on demand, so 100 is only a starting size. One record with 5 content
		// bytes takes 1 + 1 + 2 + 5 + 8 = 17 bytes.
		IoBuffer buf = IoBuffer.allocate(100);
		buf.setAutoExpand(true);
		for (ChatLogDto log : list) {
			// Content and content type must be set on every record, since both are dereferenced
			// while writing.
			short voiceLength = (short) log.getContent().length;
			buf.put((byte) (log.isFromDriver() ? 1 : 0));
			buf.put(log.getChatContentType().getByteValue());
			buf.putShort(voiceLength);
			buf.put(log.getContent());
			buf.putLong(log.getTime().getTime());
		}
		// Flip turns the written region into the readable one, so remaining() equals the bytes
		// written.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	public static List<ChatLogDto> fromBytes(IoBuffer bf) {
		List<ChatLogDto> list = new ArrayList<>();
		while (bf.hasRemaining()) {
			ChatLogDto dto = new ChatLogDto();
			dto.setFromDriver(bf.get() == (byte) 1);
			dto.setChatContentType(ChatContentType.valueOf(bf.get()));
			// The two-byte length is read as unsigned, so values 0 to 65535 come back positive.
			int len = bf.getShort() & 0xFFFF;
			byte[] bs = new byte[len];
			bf.get(bs);
			dto.setContent(bs);
			dto.setTime(new Date(bf.getLong()));
			list.add(dto);
		}
		return list;
	}

	public boolean isFromDriver() {
		return isFromDriver;
	}

	public void setFromDriver(boolean isFromDriver) {
		this.isFromDriver = isFromDriver;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentAsString() {
		return StringUtils.newStringUtf8(content);
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public ChatContentType getChatContentType() {
		return chatContentType;
	}

	public void setChatContentType(ChatContentType chatContentType) {
		this.chatContentType = chatContentType;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
