/*
 * Static helpers that link CloudTrackAgent to storage and the network. insertTrack turns an event
 * into ContentValues and writes it through a content provider URI built from the app's package
 * name. uploadTracks turns stored rows back into maps, posts them through TrackReportApi and
 * reports success as a boolean.
 */
package app.cloudtrack;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import network.ServiceFactory;

import aldator.log.AldaTorLog;

import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import appcontext.ContextProvider;

public class TrackUtils {
    /**
     * Cached on the first getTrackUri call and reused afterwards.
     */
    private static Uri trackUri;

    private static Map<String, Object> buildRequestBody(List<CloudTrackEntity> trackEntity) throws JSONException {
        Map<String, Object> bodyMap = new ArrayMap<>();
        List<Map<String, Object>> trackInfoList = new ArrayList<>();
        for (int index = 0, size = trackEntity.size(); index < size; index++) {
            String trackContent = trackEntity.get(index).getTrackContent();
            // Rows with empty content are skipped, so the list may hold fewer maps than rows. If
            // it holds none, an empty list is still posted.
            if (!TextUtils.isEmpty(trackContent)) {
                Map<String, Object> trackMap = new ArrayMap<>();
                // A malformed JSON row throws JSONException, which uploadTracks catches and turns
                // into false, so the whole batch stays stored.
                copyJsonToMap(trackMap, new JSONObject(trackContent));
                trackInfoList.add(trackMap);
            }
        }
        bodyMap.put("eventTrackInfoList", trackInfoList);
        return bodyMap;
    }

    public static Uri getTrackUri() {
        if (trackUri == null) {
            String authority = ContextProvider.getContext().getPackageName() + ".CloudAcrossProcDataProvider";
            trackUri = Uri.parse("content://" + authority + "/public/CloudTrackEntity");
        }
        return trackUri;
    }

    public static void insertTrack(CloudTrackEvent event) {
        ContentValues contentValues = CloudTrackEntity.parseTrackEvent(event);
        // A null from parseTrackEvent drops the event silently. Insert failures are logged and the
        // event is lost.
        if (contentValues != null) {
            try {
                ContextProvider.getContext().getContentResolver().insert(getTrackUri(), contentValues);
            } catch (Exception e) {
                AldaTorLog.error("CloudTrackUtils", "insert exception：" + e);
            }
        }
    }

    private static void copyJsonToMap(Map<String, Object> map, JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into a string, so nested objects and numbers are sent as
            // their text form.
            map.put(key, jsonObject.optString(key));
        }
    }

    public static boolean uploadTracks(List<CloudTrackEntity> list) {
        try {
            boolean result;
            // Any status other than 200, and any exception while building or sending the request,
            // counts as failure.
            result = (CloudHttpProxy.execute(ServiceFactory.create(TrackReportApi.class).reportTrack(buildRequestBody(list))).code == 200);
            AldaTorLog.debug("CloudTrackUtils", "upload track success = " + result);
            return result;
        } catch (Exception e) {
            AldaTorLog.error("CloudTrackUtils", "upload error e = " + e);
            return false;
        }
    }
}
