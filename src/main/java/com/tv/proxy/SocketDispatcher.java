/*
 * Built on the accept thread right after accept, so it captures clientSocket immediately. Its run
 * method, posted to the Handler, starts one thread per connection with a SocketHandler.
 */
package com.tv.proxy;

import java.net.Socket;

class SocketDispatcher implements Runnable
{
    final AcceptLoop loop;
    // the socket just accepted, before the next accept replaces it
    final Socket socket;
    
    SocketDispatcher(AcceptLoop loop)
    {
        this.loop = loop;
        this.socket = loop.server.clientSocket;
    }
    
    @Override
    public void run()
    {
        // 在新线程中处理已接受的socket
        Thread socketThread = new Thread(new SocketHandler(loop.server,socket));
        socketThread.start();
    }
}
