/*
 * Exercises the request layer behind the controllers. It checks an asynchronous counts request
 * reaching its callback on the main thread, the no-network status with nothing sent, and a JSON
 * body sent as a quoted string being unwrapped. It also covers error bodies mapped into the
 * response status, a non-JSON answer treated as a failure, and a rejected token refreshed and sent
 * once more. FixedServer is a loopback HTTPS server with one fixed status and body; it records
 * each JSON request body and points the stored base URL at itself. The tests can therefore count
 * requests and read their tokens and search words. Each server is closed through
 * try-with-resources.
 */
package com.draravel.connecteddiagnostics.webservice;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.controllers.MultiCustomerController;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.model.CountryCounts;
import com.draravel.connecteddiagnostics.model.CustomerList;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.ui.LoadingActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WebServiceClientTest extends AppTestBase {

    /** An HTTPS server on loopback (the replacement's certificate) giving one fixed answer; keeps the bodies it got. */
    private static class FixedServer implements AutoCloseable {
        /**
         * The list is synchronized because the server's handler threads add bodies while the test
         * thread reads them.
         */
        final List<JSONObject> bodies = Collections.synchronizedList(new ArrayList<>());
        final HttpsServer server;

        FixedServer(int code, String answer) throws Exception {
            // The server's key and certificate come from a PKCS12 store loaded from the test file.
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("stubs/api/localhost.p12")) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            // Only key managers are set, so the server presents its certificate and the trust
            // managers and random source stay at their defaults.
            ssl.init(kmf.getKeyManagers(), null, null);
            // Port 0 takes a free port, and the actual port is read back from getAddress when the
            // base URL is stored.
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> {
                try {
                    // Every request body must parse as JSON; one that does not fails the exchange
                    // with an AssertionError.
                    bodies.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                // The content length is the UTF-8 byte count rather than the string length, so
                // multibyte answers are sent whole.
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            // This overwrites the stored base URL, so every request after construction goes to
            // this server.
            PreferenceStore.putString("apiBaseUrl", "https://localhost:" + server.getAddress().getPort() + "/v3");
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** The tab counts request of the equipment status screen. */
    private static ServiceResponse counts(Context context) {
        List<ServiceResponse> responses = call(context, EquipmentStatusController.class, "getCounts",
                ReportUtils.buildFilterList("1"), "priority", "", "2", ReportUtils.buildStatusFilterList("ALL"));
        // Exactly one response is expected per counts call. A token retry shows up as an extra
        // server body, not an extra response.
        assertEquals(1, responses.size());
        return responses.get(0);
    }

    @Test
    public void countsReachTheCallbackParsedOnTheMainThread() throws Exception {
        startApi();
        useCustomer("1001");
        List<Object> got = new ArrayList<>();
        // executeAsync runs getCounts of EquipmentStatusController with these arguments and
        // reports the result through the callback.
        ServiceExecutor.executeAsync(new ServiceRequest(RuntimeEnvironment.getApplication(), "getCounts",
                new Object[]{ReportUtils.buildFilterList("1"), "priority", "", "2", ReportUtils.buildStatusFilterList("ALL")},
                new ServiceCallback() {
                    @Override
                    public void onSuccess(ServiceResponse response) {
                        // Records whether the callback ran on the main looper, then the parsed
                        // data.
                        got.add(Looper.myLooper() == Looper.getMainLooper());
                        got.add(response.getData());
                    }
                }), EquipmentStatusController.class);
        // The recorded values are read only after the callback has added them.
        waitFor(() -> !got.isEmpty());

        assertEquals(true, got.get(0));
        assertFalse(((CountryCounts) got.get(1)).getCountList().isEmpty());
        // The stub recorded the request, and its customerId is the one set by useCustomer.
        assertEquals("1001", api.getRequests("/equipment/count").get(0).get("customerId").getAsString());
    }

    @Test
    public void offlineGivesNoNetworkWithoutSending() throws Exception {
        useCustomer("1001");
        Application app = RuntimeEnvironment.getApplication();
        // With no active network the call ends with status 103, and the server receives no body.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (FixedServer server = new FixedServer(200, "{}")) {
            assertEquals(103, counts(app).getStatus().getStatusCode());
            assertTrue(server.bodies.isEmpty());
        }
    }

    @Test
    public void quotedBodyIsUnwrappedAndErrorCodeReachesTheCallback() throws Exception {
        useCustomer("1001");
        Application app = RuntimeEnvironment.getApplication();
        // The answer is a JSON object encoded as a JSON string. After unwrapping, the first
        // entry's count parses as 7.
        try (FixedServer server = new FixedServer(200, "\"{\\\"countList\\\":[{\\\"label\\\":\\\"1\\\",\\\"count\\\":\\\"7\\\"}]}\"")) {
            CountryCounts parsed = (CountryCounts) counts(app).getData();
            assertEquals("7", parsed.getCountList().get(0).getCount());
        }
        // A 400 answer keeps its status code, and the errorCode string 13 becomes the numeric
        // error code along with its description.
        try (FixedServer server = new FixedServer(400, "{\"errorCode\":\"13\",\"description\":\"No faults\"}")) {
            ServiceResponse failed = counts(app);
            assertEquals(400, failed.getStatus().getStatusCode());
            assertEquals(13, failed.getStatus().getError().getCode());
            assertEquals("No faults", failed.getStatus().getError().getDescription());
        }
    }

    @Test
    public void answerThatIsNotTheExpectedJsonIsAFailure() throws Exception {
        useCustomer("1001");
        try (FixedServer server = new FixedServer(200, "<html><body>Service under maintenance</body></html>")) {
            ServiceResponse failed = counts(RuntimeEnvironment.getApplication());
            // An HTML answer with status 200 does not parse, giving status 101 and no data.
            assertEquals(101, failed.getStatus().getStatusCode());
            assertNull(failed.getData());
        }
    }

    @Test
    public void quotedBodyKeepsQuotesInsideItsValues() throws Exception {
        useCustomer("1001");
        try (FixedServer server = new FixedServer(200,
                "\"{\\\"customerList\\\":[{\\\"customerSk\\\":\\\"1001\\\",\\\"customerName\\\":\\\"Northern \\\\\\\"Express\\\\\\\" Haulage\\\"}]}\"")) {
            List<ServiceResponse> responses = call(RuntimeEnvironment.getApplication(), MultiCustomerController.class,
                    "getMultiCustomer", false, new ArrayList<>(Arrays.asList("1001")));
            assertEquals(200, responses.get(0).getStatus().getStatusCode());
            CustomerList customers = (CustomerList) responses.get(0).getData();
            assertEquals("Northern \"Express\" Haulage", customers.getCustomerList().get(0).getCustomerName());
        }
    }

    @Test
    public void rejectedTokenIsRefreshedAndSentOnceMore() throws Exception {
        // The request runs from a LoadingActivity, the same context the token tests in SignOnTest
        // use.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        PreferenceStore.putString("org-0001setOnlyOnce", EncryptionHelper.encryptForStorage("1001"));
        // Every answer is a 400 with error code 32. The first request is rejected, the token is
        // refreshed, the request is sent once more, and the second rejection is returned.
        try (FixedServer server = new FixedServer(400, "{\"errorCode\":\"32\",\"description\":\"expired\"}")) {
            ServiceResponse failed = counts(loading);
            assertEquals(32, failed.getStatus().getError().getCode());
            // There are exactly two bodies: the original with the first access token and the retry
            // with the refreshed one.
            assertEquals(2, server.bodies.size());
            assertEquals("access-0001", server.bodies.get(0).getString("accessToken"));
            assertEquals("access-0002", server.bodies.get(1).getString("accessToken"));
        }
    }

    @Test
    public void searchWordWithAQuoteIsSentAgainWithTheNewToken() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        PreferenceStore.putString("org-0001setOnlyOnce", EncryptionHelper.encryptForStorage("1001"));
        try (FixedServer server = new FixedServer(400, "{\"errorCode\":\"32\",\"description\":\"expired\"}")) {
            // The count request of the search screen for the word Bus "B".
            call(loading, EquipmentStatusController.class, "getCounts", ReportUtils.getDefaultFilterList(), "priority",
                    "Bus \"B\"", "21", ReportUtils.getAllStatusCodes());
            // The retried body carries the new token and keeps the search word with its quotes
            // intact.
            assertEquals(2, server.bodies.size());
            assertEquals("access-0002", server.bodies.get(1).getString("accessToken"));
            assertEquals("Bus \"B\"", server.bodies.get(1).getString("equipmentIdSearchWord"));
        }
    }
}
