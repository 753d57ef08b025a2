package cloud.telmelor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HostRedirectInterceptorTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // redirectHost is static, so it is reset to keep later tests from going to the moved host.
        HostRedirectInterceptor.redirectHost = null;
        server.stop(0);
    }

    @Test
    public void aHostMovedInTheDownloadHeaderGetsTheRequestAgain() throws IOException {
        // The server at 127.0.0.1 answers that the host moved to "localhost", the same server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            // The Host header carries the port too, hence startsWith rather than equals.
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("localhost")) {
                body = "{\"code\":200,\"data\":\"synced\"}".getBytes(UTF_8);
            } else {
                String moved = "{\"code\":301,\"data\":\"localhost\"}";
                // The header value is the Base64 of the JSON naming code 301 and the new host.
                exchange.getResponseHeaders().add("CLOUD-KIT-OOS-DOWNLOAD",
                        Base64.getEncoder().encodeToString(moved.getBytes(UTF_8)));
                body = "moved".getBytes(UTF_8);
            }
            // The status is 200 even for "moved", so only the header can start the repeat.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostRedirectInterceptor()).build();
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/sync").build();

        try (Response response = client.newCall(request).execute()) {
            // response.request() is the last request made, so its host shows the repeat went to
            // the new host.
            assertEquals("localhost", response.request().url().host());
            assertEquals("{\"code\":200,\"data\":\"synced\"}", response.body().string());
        }
    }
}
