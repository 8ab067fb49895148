/*
 * Serves one proxy connection: it reads the request line, extracts the absolute http URL from it,
 * and then either rewrites a playlist or relays a stream body. For URLs containing "buss", the
 * text is fetched through UrlParse and every segment line is rewritten to point back at this
 * proxy, so the player's segment requests return here. Other URLs are opened with ConnectionUtil,
 * and the body is copied to the client in 2 KB chunks after a hand-written header. Both paths pass
 * the same User-Agent JSON parameter.
 */
package com.tv.proxy;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;

import net.elnerex.v2.deximpl.ConnectionUtil;
import net.elnerex.v2.deximpl.UrlParse;

class SocketHandler implements Runnable
{
    final ProxyServer server;
    private Socket socket;
    
    public SocketHandler(ProxyServer server,Socket socket)
    {
        this.server = server;
        this.socket = socket;
    }
    
    private void handleSocket() throws IOException
    {
        Log.d("letv", "handleSocket");
        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // Only the request line is read; the remaining request headers are ignored.
        String line = br.readLine();
        
        // 取请求行中 "http" 之后、第一个空格之前的部分
        String url = UrlParse.getMatch(line,"http(.*?) ");

        url = "http" + url;
        Log.d("letv", "url:" + url);
        
        Writer wr = new OutputStreamWriter(socket.getOutputStream());
        if(url.contains("buss"))
        {
            String param = "{\"User-Agent\":\"SuperNode Downloader/1.0.5\"}"; 
            String result = UrlParse.getParserurl(url, "UTF-8", param); 
            Log.d("letv", "ss:" + result);
            String urlHead = UrlParse.getMatch(url,"http(.*?)/desc.m3u8?");
            urlHead = "http" + urlHead +"/";
            Log.d("letv", "urlHead:" + urlHead);
            String[] lines = result.split("\n");
            String returnStr = "";
            for (int i=0;i<lines.length;i++) {
                String per = lines[i];
                // 分片地址改写为经本地代理访问
                if(per.contains(".ts?")) {
                    per = "http://127.0.0.1:48899/"+urlHead+per;
                    Log.d("letv", "per:"+per);
                }
                // Lines are rejoined with "\n", with no newline after the last one.
                if(i == lines.length-1) {
                    returnStr += per;
                }else {
                    returnStr += per+"\n";
                }
            }
            wr.write("HTTP/1.1 200 OK\n");
            wr.write("Content-Type: application/vnd.apple.mpegurl\n");
            // Both getBytes and the OutputStreamWriter use the platform default charset, so the
            // byte count matches what is written.
            wr.write("Content-Length: "+returnStr.getBytes().length+"\n");
            wr.write("Cache-Control:  no-cache\n");
            wr.write("Connection: Close\n\n");
            wr.write(returnStr);
        }else {
            String param = "{\"User-Agent\":\"SuperNode Downloader/1.0.5\"}"; 
            HttpURLConnection myConn = ConnectionUtil.openConnection(url, "UTF-8", param);
            InputStream in = myConn.getInputStream();
            if (in != null)
            {
                // The status is always 206, whatever upstream returned, with the upstream length
                // and its Content-Range header when one is present.
                wr.write("HTTP/1.0 206 Partial Content\n");
                wr.write("Content-Type:  application/octet-stream\n");
                wr.write("Content-Length: " + myConn.getContentLength() + "\n");
                if (myConn.getHeaderField("Content-Range") != null)
                    wr.write("Content-Range: " + myConn.getHeaderField("Content-Range") + "\n");
                wr.write("Accept-Ranges:  bytes\n");
                wr.write("Pragma: no-cache\n");
                wr.write("Cache-Control:  no-cache\n");
                wr.write("Connection: Close\n\n");
                // The header is flushed through the writer before raw bytes go straight to the
                // socket stream, so the two never interleave.
                wr.flush();
                byte[] b = new byte[2 * 1024];
                int temp = 0; 
                try
                {
                    while (-1 != (temp = in.read(b)))
                    {
                        socket.getOutputStream().write(b, 0, temp);
                        socket.getOutputStream().flush();
                    }
                }
                finally
                {
                    in.close();
                    myConn.disconnect();
                }
            }
            
        }
        
        wr.flush();
        wr.close();
        br.close();
        socket.close();
        
    }
    
    @Override
    public void run()
    {
        // Any exception, including a failed upstream fetch, is only logged, and the finally block
        // closes the socket on every path.
        try
        {
            handleSocket();
        }
        catch (Exception e)
        {
            Log.d("letv", "handleSocket e:"+e);
            e.printStackTrace();
        }
        finally
        {
            // closing the socket also closes the reader and writer on it
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
