package app.cloudtrack;

import http.BodyAnnotation;
import http.PostEncryptAnnotation;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudCheckToken;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.util.Map;

import retrofit2.Call;

public interface TrackReportApi {
    /**
     * The body is the map from TrackUtils.buildRequestBody. TrackUtils treats the upload as
     * successful only when the response code is 200.
     */
    @CloudNeedEncrypt
    @CloudCheckToken(true)
    @PostEncryptAnnotation(value = "/track/ocloudCommonReport/v1/public/report")
    Call<CloudBaseResponse<Object>> reportTrack(
            @BodyAnnotation Map<String, Object> body);
}
