/*
 * Static helpers: one reads a whole stream into a UTF-8 string, and the other checks whether the
 * host in Config.ENDPOINT accepts a TCP connection.
 */
package com.drasano.emojipophk.utils;

import com.drasano.emojipophk.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Tools {

	/**
	 * Connect timeout in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 1000;

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Bytes are gathered raw and decoded once at the end, so a multi-byte character split
		// across two 4096-byte reads still decodes whole.
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	/**
	 * True when the game's server at Config.ENDPOINT accepts a connection within a second.
	 */
	public static boolean connectedToNetwork() {
		String[] hostPort = Config.ENDPOINT.split(":");
		// ENDPOINT is read as host or host:port, so "h:8080" gives port 8080 and a bare host gives
		// 80.
		int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 80;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(hostPort[0], port), CONNECT_TIMEOUT);
			socket.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
