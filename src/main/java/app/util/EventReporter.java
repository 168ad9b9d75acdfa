/*
 * Sends events to the backend in the background and submits the device id. Each reportEventType
 * helper fixes the event type and forwards to sendEvent, which queues an EventReportTask on the
 * shared TaskExecutor. The task builds an ordered form of app key, channel, device id, timestamp,
 * type, location and ids, posts it to ApiClient.PATH_EVENT, and logs instead of rethrowing when
 * the post fails. submitDeviceInfo goes through ApiClient with DeviceInfoCallback, and
 * DeleteInstallCallback removes a stored install record once the server returns a result.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.android.btgame.app.App;
import com.android.btgame.common.DeviceUtils;
import com.android.btgame.common.executor.TaskExecutor;
import com.android.btgame.model.DataInfoDaoHelper;
import com.android.btgame.model.InstallInfo;
import com.android.btgame.net.ApiCallback;
import com.android.btgame.net.ApiClient;
import com.bdsn2.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventReporter{

    /**
     * The typed helpers fill in the event type; the keyword field is sent empty unless stated
     * otherwise.
     */
    public static void reportEventType4(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, TYPE_4, dataId, sn, newGameId, gameListId, "");
    }

    public static void reportEventType9(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, TYPE_9, dataId, sn, newGameId, gameListId, "");
    }

    /**
     * Type 62 carries a search keyword in place of a list id, which is sent empty.
     */
    public static void reportEventType62(int eventId, String dataId, String sn, String newGameId, String searchKey){
        sendEvent(eventId, TYPE_62, dataId, sn, newGameId, "", searchKey);
    }

    public static void reportEventType3(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, TYPE_3, dataId, sn, newGameId, gameListId, "");
    }

    public static void reportEventType8(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, TYPE_8, dataId, sn, newGameId, gameListId, "");
    }

    public static void reportEventType2(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, TYPE_2, dataId, sn, newGameId, gameListId, "");
    }

    /**
     * Uses type 1, which has no named constant, and sends the app's display name in the keyword
     * field.
     */
    public static void reportEventTypeWithAppName(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, 1, dataId, sn, newGameId, gameListId, App.getContext().getResources().getString(R.string.app_name));
    }

    public static void reportEventType5(int eventId, String dataId, String sn, String newGameId, String gameListId){
        sendEvent(eventId, TYPE_5, dataId, sn, newGameId, gameListId, "");
    }

    /**
     * Types 6 and 61 send both the list id and the keyword empty.
     */
    public static void reportEventType6(int eventId, String dataId, String sn, String newGameId){
        sendEvent(eventId, TYPE_6, dataId, sn, newGameId, "", "");
    }

    public static void reportEventType61(int eventId, String dataId, String sn, String newGameId){
        sendEvent(eventId, TYPE_61, dataId, sn, newGameId, "", "");
    }

    /**
     * Returns at once; the post runs on TaskExecutor, so callers see neither a result nor an
     * error.
     */
    public static void sendEvent(final int eventId, final int eventType, final String dataId, final String sn,
                        final String newGameId, final String gameListId, final String searchKey){
        TaskExecutor.getInstance().execute(new EventReportTask(eventId, eventType, dataId, sn, newGameId, gameListId, searchKey));
    }

    public static void submitDeviceInfo() {
        // The device id is read on the calling thread; the outcome only reaches
        // DeviceInfoCallback's logs.
        final String uniqueID = DeviceUtils.getUniqueId(App.getContext());
        ApiClient.getInstance(App.getContext()).submitDeviceInfo(new DeviceInfoCallback(), uniqueID);
    }

    public static void clearPendingEvents() {
    }

    /**
     * Values callers pass as eventId or eventType; eventId goes out as "location" and eventType as
     * "type". EVENT_600 and ACTION_600 share the value 600.
     */
    public static final int EVENT_600 = 600;
    public static final int TYPE_62 = 62;
    public static final int TYPE_61 = 61;
    public static final int TYPE_6 = 6;
    public static final int TYPE_4 = 4;
    public static final int EVENT_700 = 700;
    public static final int TYPE_5 = 5;
    public static final int EVENT_400 = 400;
    public static final int EVENT_500 = 500;
    public static final int EVENT_300 = 300;
    public static final int EVENT_103 = 103;
    public static final int EVENT_100 = 100;
    public static final int EVENT_104 = 104;
    public static final int ACTION_650 = 650;
    public static final int ACTION_600 = 600;
    public static final int ACTION_450 = 450;
    public static final int ACTION_950 = 950;
    public static final int ACTION_800 = 800;
    public static final int ACTION_900 = 900;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_3 = 3;
    public static final int TYPE_2 = 2;
    public static final int EVENT_102 = 102;
    public static final int EVENT_250 = 250;
    public static final int EVENT_101 = 101;
    public static final int EVENT_200 = 200;
    public static final int EVENT_350 = 350;
    public static final int EVENT_960 = 960;
    public static final int EVENT_850 = 850;


    /**
     * Field names of the event request and the fixed app key sent with each event.
     */
    public static final String PLATFORM_CODE = "zdxz";
    public static final String API_VERSION = "2";
    public static final String KEY_APP_KEY = "appkey";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_CHANNEL_ID = "qudao_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_TIME = "time";
    public static final String KEY_LIST_ID = "list_id";
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LOCATION = "location";

    /**
     * Keeps the start time of the install record to delete; onFailure does nothing, so the record
     * is kept when the request fails.
     */
    public static class DeleteInstallCallback extends ApiCallback<InstallInfo> {
        private long startTime;
        public DeleteInstallCallback(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onFailure(String error) {
        }

        @Override
        public void onSuccess(InstallInfo result) {
            // Only a non-null result deletes the record matched by startTime.
            if (result != null) {
                DataInfoDaoHelper.getInstance().deleteAppByStartTime(startTime);
            }
        }
    }

    /**
     * Captures the arguments at queue time, so run posts the values given to sendEvent, not later
     * state.
     */
    public static class EventReportTask implements Runnable {
        private int eventId;
        private int eventType;
        private String dataId;
        private String sn;
        private String newGameId;
        private String gameListId;
        private String searchKey;

        public EventReportTask(int eventId, int eventType, String dataId, String sn, String newGameId,
                               String gameListId, String searchKey) {
            this.eventId = eventId;
            this.eventType = eventType;
            this.dataId = dataId;
            this.sn = sn;
            this.newGameId = newGameId;
            this.gameListId = gameListId;
            this.searchKey = searchKey;
        }

        @Override
        public void run() {
            Context context = App.getContext();
            // LinkedHashMap keeps the fields in insertion order in the request.
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put(KEY_APP_KEY, PLATFORM_CODE);
            // getChannel rescans the APK zip, so each event pays for a fresh channel lookup.
            fields.put(KEY_CHANNEL_ID, ChannelUtils.getChannel(context));
            fields.put(KEY_DEVICE_ID, DeviceUtils.getUniqueId(context));
            // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
            fields.put(KEY_TIME, String.valueOf(System.currentTimeMillis() / 1000));
            fields.put(KEY_TYPE, String.valueOf(eventType));
            fields.put(KEY_LOCATION, String.valueOf(eventId));
            fields.put(KEY_LIST_ID, gameListId);
            fields.put(KEY_GAME_ID, newGameId);
            fields.put("data_id", dataId);
            fields.put("sn", sn);
            fields.put("keyword", searchKey);
            try {
                // Called directly inside run, so the post occupies the executor thread while it
                // lasts.
                ApiClient.getInstance(context).post(ApiClient.PATH_EVENT, fields);
            } catch (IOException e) {
                // The event is dropped after logging; nothing queues it again.
                Log.e("EventReporter", "event " + eventType + "/" + eventId + " not sent", e);
            }
        }
    }

    public static class DeviceInfoCallback extends ApiCallback<String> {
        @Override
        public void onFailure(String error) {
            // Failures are only logged; the submission is neither retried nor reported to the
            // caller.
            Log.e("EventReporter", "device info not submitted: " + error);
        }

        @Override
        public void onSuccess(String result) {
            Log.d("EventReporter", "device info submitted: " + result);
        }
    }

}
