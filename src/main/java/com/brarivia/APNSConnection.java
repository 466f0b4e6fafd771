/*
 * Keeps one socket to the push host. connect opens it, marks it live, tells the agent, and then
 * starts a reader thread. That thread parses frames and hands each one to the agent as an
 * APNSMessage until the stream ends. send packs a message into a single buffer and writes it on
 * the current socket. The connected flag is volatile because the reader thread clears it while
 * other threads poll isConnected.
 */
package com.brarivia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * TCP transport of the push agent. Frames both ways: start flag 0x05, 2-byte big-endian length
 * (content length + 1), type byte, content bytes.
 */
public class APNSConnection {
	private String _mHost;
	private int _mPort;
	/**
	 * setAgent must run before connect, since connect calls the agent at once.
	 */
	private APNSAgent _mAgent;
	private Socket _mSocket;
	private volatile boolean _mConnected = false;

	public APNSConnection(String host, int port) {
		_mHost = host;
		_mPort = port;
	}

	public void setAgent(APNSAgent agent) {
		_mAgent = agent;
	}

	public boolean isConnected() {
		return _mConnected;
	}

	public void connect() throws IOException {
		_mSocket = new Socket(_mHost, _mPort);
		_mConnected = true;
		_mAgent.onConnected();
		final Socket socket = _mSocket;
		new Thread() {
			public void run() {
				read(socket);
			}
		}.start();
	}

	// reads frames until the stream ends or fails
	private void read(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				if (in.readByte() != APNSMessage.M_START_FLAG) {
					throw new IOException("bad start flag");
				}
				// The length counts the type byte too, so a length of 6 leaves 5 content bytes,
				// which are decoded with the platform default charset.
				int sz = in.readUnsignedShort();
				byte type = in.readByte();
				byte content[] = new byte[sz - 1];
				in.readFully(content);
				_mAgent.onRecvMessage(new APNSMessage(type, new String(content)));
			}
		} catch (IOException e) {
			_mAgent.log("APNSConnection.read:" + e.getMessage());
		}
		// A reader left over from a socket that a later connect replaced does not touch the flag,
		// so only the current socket's end marks the connection down.
		if (socket == _mSocket) {
			_mConnected = false;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		_mAgent.onDisconnect();
	}

	public void send(APNSMessage m) {
		byte buff[] = new byte[m.getPackSz()];
		m.pack(buff);
		try {
			OutputStream out = _mSocket.getOutputStream();
			out.write(buff);
			out.flush();
		} catch (IOException e) {
			_mAgent.log("APNSConnection.send:" + e.getMessage());
		}
	}

	public void close() {
		_mConnected = false;
		if (_mSocket != null) {
			try {
				_mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
