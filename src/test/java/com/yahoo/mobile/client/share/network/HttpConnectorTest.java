/*
 * Runs HttpConnector over DefaultNetworkApi against a JDK HttpServer that is started before each
 * test and stopped after it. The handler echoes the method, the X-Client and Content-Type headers
 * and the body, sets one response header, and answers /missing with 404 and a fixed text. The
 * tests check that headers and bodies go out and come back, that response headers stay readable on
 * the connector, and how failures surface with and without setThrowConnException.
 */
package com.yahoo.mobile.client.share.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** network.HttpConnector over DefaultNetworkApi against a plain HTTP server on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {

    private HttpServer server;
    private String base;
    private Context context;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length to the
        // default. base is read from the bound address once the server is up.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is read in full before answering; for a GET it is empty, so the echo
                // ends with a space.
                byte[] body = read(exchange.getRequestBody()).getBytes("UTF-8");
                String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Client")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, "UTF-8");
                // Only the /missing path fails, and every other path gets 200 and the echo.
                int code = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
                exchange.getResponseHeaders().set("X-Yahoo-SLCC", "slcc-1");
                byte[] out = (code == 404 ? "no such item" : answer).getBytes("UTF-8");
                // The length sent is the byte count of the encoded answer, so the client reads
                // exactly that many bytes.
                exchange.sendResponseHeaders(code, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private IHTTPConnector connector() {
        // Every call builds a fresh connector with throwConnException on, so a 404 answer surfaces
        // as HttpConnException.
        IHTTPConnector connector = new HttpConnector(context, new DefaultNetworkApi(context), 30000, 30000);
        connector.setThrowConnException(true);
        return connector;
    }

    @Test
    public void getAndPostSendTheHeadersAndBodyAndReadTheAnswer() throws IOException {
        IHTTPConnector connector = connector();
        // Headers go in as a flat array of name and value pairs.
        InputStream in = connector.doHttpGetRequest(base + "/item", new String[] { "X-Client", "auctions" });
        // A GET sends no Content-Type, so that slot of the echo reads null.
        assertEquals("GET auctions null ", read(in));
        // getHeader reads from the response just received.
        assertEquals("slcc-1", connector.getHeader("X-Yahoo-SLCC").getValue());

        in = connector.doHttpPostRequest(base + "/bid", new String[] { "X-Client", "auctions" }, "application/json",
                "{\"price\":5}".getBytes("UTF-8"));
        assertEquals("POST auctions application/json {\"price\":5}", read(in));
    }

    @Test
    public void failuresRaiseHttpConnExceptionWithTheirCodeAndType() throws IOException {
        try {
            connector().doHttpGetRequest(base + "/missing", null);
            fail();
        } catch (HttpConnException e) {
            // The exception carries both the status and the body text the server sent.
            assertEquals(404, e.getRespCode());
            assertEquals("no such item", e.getRespBody());
        }

        // without throwConnException the answer is handed back as it is
        IHTTPConnector lenient = new HttpConnector(context, new DefaultNetworkApi(context), 30000, 30000);
        assertEquals("no such item", read(lenient.doHttpGetRequest(base + "/missing", null)));

        // With no active network and airplane mode on, the connector reports code 500 with error
        // type 2 instead of a server status.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        try {
            connector().doHttpGetRequest(base + "/item", null);
            fail();
        } catch (HttpConnException e) {
            assertEquals(500, e.getRespCode());
            assertEquals(2, e.getErrorType());
        }
    }

    /**
     * Reads to end of stream in 256-byte chunks, closes the stream, and decodes only at the end so
     * a multi-byte character split across chunks stays whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
