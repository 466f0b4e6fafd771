/*
 * Holds one push-protocol message, a type byte and text content, and writes it into a byte frame
 * whose size getPackSz gives.
 */
package com.brarivia;

public class APNSMessage {
	public final static byte M_START_FLAG = 5;
	public final static byte M_TYPE_PUSH = 0x0;
	public final static byte M_TYPE_SEND = 0x1;
	public final static byte M_TYPE_ACK = 0x2;
	public final static byte M_TYPE_AUTH = 0x3;
	public final static byte M_TYPE_PING = 0x6;
	public final static byte M_TYPE_ECHO = 0x5;
	public final static byte M_TYPE_ONLINE = 0x7;

	private byte _type;
	private String _content;

	public byte getType() {
		return _type;
	}

	public String getContent() {
		return _content;
	}

	public APNSMessage(byte type, String content) {
		this._type = type;
		this._content = content;
	}

	public int getPackSz() {
		if (_content == null) {
			return 0;
		}
		// Four header bytes (flag, two length bytes, type) plus the content bytes in the platform
		// default charset, which pack also uses.
		return 1 + 1 + 2 + _content.getBytes().length;
	}

	// frame: start flag, 2-byte big-endian length (type + content bytes), type, content
	public void pack(byte buff[]) {
		byte bytes[] = _content.getBytes();
		// The length counts the type byte too: content "0" gives sz 2 and the frame 5, 0, 2, type,
		// '0', so buff must hold getPackSz() bytes.
		int sz = bytes.length + 1;
		buff[0] = M_START_FLAG;
		buff[1] = (byte) ((sz >> 8) & 0xff);
		buff[2] = (byte) (sz & 0xff);
		buff[3] = _type;
		System.arraycopy(bytes, 0, buff, 4, sz - 1);
	}
}
