/*
 * Tests EventReporter and ApiClient against a MockWebServer that is set as the backend host. Each
 * report must become a form POST to the expected path with the expected fields, the device id must
 * stay the same across calls, an HTTP error must reach onFailure, and only a successful install
 * result may delete rows from the local database. Requests go out on background threads, so the
 * tests wait for the server to receive them rather than for the call to return.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.btgame.app.App;
import com.android.btgame.common.Constants;
import com.android.btgame.common.DeviceUtils;
import com.android.btgame.model.DataInfoDaoHelper;
import com.android.btgame.model.InstallInfo;
import com.android.btgame.net.ApiCallback;
import com.android.btgame.net.ApiClient;
import com.bdsn2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    /**
     * A fresh server for each test, because JUnit makes a new instance of the class for each test
     * method.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startBackend() throws Exception {
        server.start();
        Constants.URL_BASE_HOST = server.url("/").toString();
    }

    @After
    public void stopBackend() throws Exception {
        server.shutdown();
    }

    /** The form fields of the next request the backend received. */
    private Uri nextForm(String path) throws Exception {
        // Blocks for up to 10 seconds waiting for the background POST, and a null request after a
        // timeout makes the next line throw.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals(path, request.getPath());
        // Prefixing the body with ? lets Uri parse it as a query, so getQueryParameter decodes
        // each field.
        return Uri.parse("?" + request.getBody().readUtf8());
    }

    @Test
    public void eventReachesBackend() throws Exception {
        // One response is queued for each expected request, and the server answers them in order.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // The arguments go to data_id, sn, game_id and list_id in that order, while the reporter
        // fills in the channel and the device id itself.
        EventReporter.reportEventType4(EventReporter.EVENT_300, "d1", "sn1", "g1", "l1");

        Uri form = nextForm("/" + ApiClient.PATH_EVENT);
        assertEquals(EventReporter.PLATFORM_CODE, form.getQueryParameter("appkey"));
        assertEquals("4", form.getQueryParameter("type"));
        assertEquals("300", form.getQueryParameter("location"));
        assertEquals("d1", form.getQueryParameter("data_id"));
        assertEquals("sn1", form.getQueryParameter("sn"));
        assertEquals("g1", form.getQueryParameter("game_id"));
        assertEquals("l1", form.getQueryParameter("list_id"));
        assertEquals(Constants.APP_CHANNEL_DEF, form.getQueryParameter("qudao_id"));
        // The reporter must send the same id that DeviceUtils stores.
        assertEquals(DeviceUtils.getUniqueId(App.getContext()), form.getQueryParameter("device_id"));

        // This variant sends type 1 and adds the app name from resources as the keyword.
        EventReporter.reportEventTypeWithAppName(EventReporter.EVENT_100, "d", "s", "g", "l");
        form = nextForm("/" + ApiClient.PATH_EVENT);
        assertEquals("1", form.getQueryParameter("type"));
        assertEquals(App.getContext().getString(R.string.app_name), form.getQueryParameter("keyword"));
    }

    @Test
    public void deviceIdReachesBackendAndStaysTheSame() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // Both calls run in the background, so their requests may reach the server in either
        // order, which does not matter because both must carry the same id.
        EventReporter.submitDeviceInfo();
        EventReporter.submitDeviceInfo();

        // Reading the id after the calls works because getUniqueId returns the stored value once
        // it has been created.
        String id = DeviceUtils.getUniqueId(App.getContext());
        assertTrue(id.length() > 0);
        assertEquals(id, nextForm("/" + ApiClient.PATH_DEVICE).getQueryParameter("device_id"));
        assertEquals(id, nextForm("/" + ApiClient.PATH_DEVICE).getQueryParameter("device_id"));
    }

    @Test
    public void backendErrorReachesOnFailure() throws Exception {
        // A 500 makes post throw IOException("HTTP 500"), which the worker passes to onFailure.
        server.enqueue(new MockResponse().setResponseCode(500));
        // A one-element array and a latch carry the result out of the worker thread's callback.
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        ApiClient.getInstance(App.getContext()).submitDeviceInfo(new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                outcome[0] = "success";
                done.countDown();
            }

            @Override
            public void onFailure(String error) {
                outcome[0] = "failure " + error;
                done.countDown();
            }
        }, "id");

        // await returns false if neither callback ran within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("failure HTTP 500", outcome[0]);
    }

    @Test
    public void reportedInstallLeavesDatabase() {
        // Rows are inserted directly: two share start_time 100 and one has 200.
        SQLiteDatabase db = DataInfoDaoHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT INTO app_info (package_name, start_time) VALUES ('a', 100), ('b', 100), ('c', 200)");

        new EventReporter.DeleteInstallCallback(100).onSuccess(null);
        new EventReporter.DeleteInstallCallback(100).onFailure("offline");
        // A null result and a failure both leave all three rows in place.
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "app_info"));

        // Only a non-null InstallInfo deletes, removing both rows with start_time 100 and keeping
        // the one with 200.
        new EventReporter.DeleteInstallCallback(100).onSuccess(new InstallInfo());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "app_info"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "app_info", "start_time = 200"));
    }
}
