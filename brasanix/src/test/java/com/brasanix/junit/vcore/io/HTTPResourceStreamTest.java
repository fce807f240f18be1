package com.brasanix.junit.vcore.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.io.HTTPResourceStream;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * A file served over HTTP by a local server that, like a plain file server, knows it only by its path.
 */
public class HTTPResourceStreamTest {

    @Test(timeout = 10000)
    public void testExistsAndRead() throws Exception {
        final byte[] layFile = "hello\n".getBytes("US-ASCII");
        final HttpServer loServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        loServer.createContext("/", poExchange -> {
            final boolean lbFound = "/a.txt".equals(poExchange.getRequestURI().toString());
            poExchange.sendResponseHeaders(lbFound ? 200 : 404, lbFound ? layFile.length : -1);
            if (lbFound) {
                poExchange.getResponseBody().write(layFile);
            }
            poExchange.close();
        });
        // An empty file: the response carries a zero Content-Length and no body.
        loServer.createContext("/empty.txt", poExchange -> {
            poExchange.sendResponseHeaders(200, -1);
            poExchange.close();
        });
        loServer.start();
        try {
            final HTTPResourceStream loStream = new HTTPResourceStream("http://127.0.0.1:" + loServer.getAddress().getPort() + "/a.txt");
            assertTrue(loStream.exists());
            assertArrayEquals(layFile, loStream.readAllBytes());
            assertEquals(-1, new HTTPResourceStream("http://127.0.0.1:" + loServer.getAddress().getPort() + "/empty.txt").read());
        } finally {
            loServer.stop(0);
        }
    }
}
