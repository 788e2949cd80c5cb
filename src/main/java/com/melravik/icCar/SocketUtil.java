/*
 * Holds one TCP socket to the car and sends fixed 11-byte frames built from the channel values in
 * mData. Callers connect with connectServer, then set mData fields and call sendData for each
 * frame. closeSocket ends the socket.
 */
package com.melravik.icCar;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketUtil {

	/**
	 * A system property can override the default host.
	 */
	private static final String HOST = System.getProperty("iccar.car.host", "10.10.100.254");
	private static final int PORT = 8899;
	private static final int TIMEOUT = 1000;
	public Socket mSocket = null;
	private InetSocketAddress isa = null;
	public SendData mData = new SendData();
	/**
	 * sendData never writes indexes 7 to 9, so they keep the -1 set in the constructor.
	 */
	private byte[] data = new byte[11];

	public SocketUtil() {

		mSocket = new Socket();
		isa = new InetSocketAddress(HOST, PORT);
		for (int i = 0; i < 11; i++)
			data[i] = -1;
	}

	public boolean connectServer() {
		boolean isSuc = true;
		try {
			// TIMEOUT is in milliseconds. A closed Socket cannot reconnect, so onResume makes a new
			// SocketUtil once onStop has closed this one.
			mSocket.connect(isa, TIMEOUT);
		} catch (Exception e) {
			System.out
					.println("melravik-------------------------connected failed");
			isSuc = false;
		}
		return isSuc;
	}

	public void closeSocket() {
		try {
			mSocket.close();
		} catch (Exception e) {
		}
	}

	public void sendData() {
		try {
			OutputStream os = mSocket.getOutputStream();
			data[0] = (byte) 0x55;
			data[1] = (byte) 0;
			data[2] = (byte) 11;
			data[3] = (byte) 0;

			data[4] = mData.ch1;
			data[5] = mData.ch2;
			data[6] = mData.ch3;
			// checksum over the first ten bytes
			data[10] = 0;
			// Byte addition wraps, so the checksum is the low eight bits of the sum of bytes 0 to
			// 9.
			for (int i = 0; i < 10; i++)
				data[10] += data[i];

			if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
				os.write(data);
				os.flush();
			}
		} catch (Exception e) {
		}
	}

	public final class SendData {
		public byte ch4 = 0;
		public byte ch3 = 0;
		public byte ch2 = 0;
		public byte ch1 = 0;
	}

}
