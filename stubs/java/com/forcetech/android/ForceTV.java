/*
 * Stand-in for ForceTV, the native P2P engine (not available here). start(port) opens that port on
 * the loopback address, where the engine would serve its stream; stop() closes it. No P2P.
 */
package com.forcetech.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class ForceTV {

	private static ServerSocket socket;

	public static synchronized void start(int port) {
		stop();
		try {
			socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
