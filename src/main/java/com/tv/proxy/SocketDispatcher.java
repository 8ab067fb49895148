package com.tv.proxy;

class SocketDispatcher implements Runnable
{
    final AcceptLoop loop;
    
    SocketDispatcher(AcceptLoop loop)
    {
        this.loop = loop;
    }
    
    @Override
    public void run()
    {
        // 在新线程中处理已接受的socket
        Thread socketThread = new Thread(new SocketHandler(loop.server,loop.server.clientSocket));
        socketThread.start();
    }
}
