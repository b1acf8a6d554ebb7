/*
 * Checks that PingService, built by Retrofit on the URL of a web service started in the test,
 * sends a ping and gets the service's reply unchanged. The service is started before each test and
 * stopped after it.
 */
package gr.mivilin.extras;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.webservice.WebServiceStandIn;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/** Job 29: PingService, created with Retrofit on the sync URL, gets the web service's answer. */
@RunWith(RobolectricTestRunner.class)
public class PingServiceTest {

    private WebServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = WebServiceStandIn.start(0);
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void pingGetsTheServicesAnswer() throws Exception {
        // No converter factory is added, so the call is typed to the raw ResponseBody.
        PingService ping = new Retrofit.Builder().baseUrl(service.url()).build().create(PingService.class);
        Response<ResponseBody> response = ping.pingWebService("Ping").execute();
        assertEquals(200, response.code());
        // The body is compared as exact text, so key order and spacing both count.
        assertEquals("[{\"success\":true,\"description\":\"\"}]", response.body().string());
    }
}
