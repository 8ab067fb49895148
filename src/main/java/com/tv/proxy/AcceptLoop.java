package com.tv.proxy;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

class AcceptLoop implements Runnable
{
    final ProxyServer server;
    final Handler handler;
    
    AcceptLoop(ProxyServer server,Handler handler)
    {
        this.server = server;
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        ServerSocket m_ServerSocket = null;
        try
        {
            // 创建ServerSocket（本地代理端口）
            m_ServerSocket = new ServerSocket(48899, 50, InetAddress.getByName("127.0.0.1"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // If binding failed, the socket stays null and run returns without accepting anything.
        // Otherwise the loop never exits, and an accept error is only printed before the next
        // accept.
        while (m_ServerSocket != null)
        {
            Log.d("letv", "accept start");
            try
            {
                server.clientSocket = m_ServerSocket.accept();
                handler.post(new SocketDispatcher(this));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            Log.d("letv", "accept end");
        }
    }
}
