/*
 * Retrofit declaration of the POST endpoint that TrackUtils.uploadTracks calls. The body map
 * carries eventTrackInfoList, and the caller treats a response code of 200 as success.
 */
package app.cloudtrack;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudCheckToken;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;

import java.util.Map;

import retrofit2.Call;

public interface TrackReportApi {
    @CloudNeedEncrypt
    @CloudCheckToken(true)
    @POST(value = "/track/ocloudCommonReport/v1/public/report")
    Call<CloudBaseResponse<Object>> reportTrack(
            @Body Map<String, Object> body);
}
