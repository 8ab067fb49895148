/*
 * Starts the local proxy by running AcceptLoop on a new thread, which shares clientSocket with
 * each SocketDispatcher.
 */
package com.tv.proxy;

import android.os.Handler;

import java.net.Socket;

public class ProxyServer
{
    Socket clientSocket = null;
    public void startAccept(final Handler handler)
    {
        Thread acceptThread = new Thread(new AcceptLoop(this,handler));
        acceptThread.start();
    }
}
