/*
 * Returns ad data per location key. Each key is served from a static cache shared by every
 * instance while its own expireSeconds has not run out. Only missing or stale keys are fetched, in
 * one request. getIndexAdData encrypts identifying header values, checks the cache key by key,
 * then narrows the caller's locationKey parameter to the keys still needed and calls the HTTP
 * helper. Each returned JSON object is cached under the locationKey it carries.
 */
package com.heytap.weather.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.heytap.weather.cache.LRUCache;
import com.heytap.weather.utils.AesUtils;
import com.heytap.weather.utils.BusinessHttpRequest;
import com.heytap.weather.utils.Utils;
import com.heytap.weather.vo.DataExpiredVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 展示广告
 */
public class IndexAdClient {
    private String appId;
    private String id;
    private BusinessHttpRequest businessHttpRequest;
    /**
     * Static, so entries cached by one client are served to every other; values wrap a JSONObject
     * together with its store time.
     */
    private static LRUCache<String,DataExpiredVO> lruCache = new LRUCache<String, DataExpiredVO>(20);


    public IndexAdClient(String appId, String id) {
        this.appId = appId;
        this.id = id;
        businessHttpRequest = BusinessHttpRequest.getInstance();
    }

    /**
     * 预处理参数，加密敏感信息
     *
     * @param headParams
     * @throws Exception
     */
    private void encryptParams(Map<String, String> headParams) throws Exception {
        // Only present, non-empty values are replaced, in the caller's own map; absent keys stay
        // absent.
        String imei = headParams.get("imei");
        String ouid = headParams.get("ouId");
        String duid = headParams.get("duId");
        String anid = headParams.get("anId");
        String guid = headParams.get("guId");
        if (Utils.isNotEmpty(imei)) {
            headParams.put("imei", AesUtils.encryptData(imei));
        }
        if (Utils.isNotEmpty(ouid)) {
            headParams.put("ouId", AesUtils.encryptData(ouid));
        }
        if (Utils.isNotEmpty(duid)) {
            headParams.put("duId", AesUtils.encryptData(duid));
        }
        if (Utils.isNotEmpty(anid)) {
            headParams.put("anId", AesUtils.encryptData(anid));
        }
        if (Utils.isNotEmpty(guid)) {
            headParams.put("guId", AesUtils.encryptData(guid));
        }
        headParams.put("encryptFlag", "2");
    }

    public Map<String, Object> getIndexAdData(Map<String, String> headParams, Map<String, String> paramMap) throws Exception {
        // Null maps or a null or empty locationKey return null rather than an empty map, and
        // nothing is encrypted or requested.
        if(Objects.isNull(headParams) || Objects.isNull(paramMap)){
            return null;
        }
        String locationKey = paramMap.get("locationKey");
        if(Objects.isNull(locationKey) || "".equals(locationKey)){
            return null;
        }
        // Runs before the cache check, so the caller's header map is altered even when every key
        // is then served from cache.
        encryptParams(headParams);
        List<String> needReqKeys = new ArrayList<>();
        Map<String, Object> results = new HashMap<>(locationKey.split(",").length);
        for(int i = 0 ; i < locationKey.split(",").length ; i++){
            DataExpiredVO dataExpiredVO = lruCache.get(locationKey.split(",")[i]);
            if(Objects.isNull(dataExpiredVO)){
                needReqKeys.add(locationKey.split(",")[i]);
            }else{
                long createTime = dataExpiredVO.getCreateTime();
                JSONObject ad = (JSONObject)dataExpiredVO.getObject();
                // fastjson's getIntValue yields 0 when the field is absent, so such an entry
                // expires once it is a full second old.
                int expireSeconds = ad.getIntValue("expireSeconds");
                // Elapsed time is cut to whole seconds before comparing: with expireSeconds 90, an
                // entry stored 90,900 ms ago gives 90, which is not above 90, so it is served; at
                // 91,000 ms it is dropped and refetched.
                if (((System.currentTimeMillis() - createTime )/1000) > expireSeconds) {
                    //过期数据
                    lruCache.remove(locationKey.split(",")[i]);
                    needReqKeys.add(locationKey.split(",")[i]);
                }else{
                    //返回现有数据
                    results.put(locationKey.split(",")[i],ad);
                }
            }
        }
        if(results.size() == locationKey.split(",").length){
            return results;
        }
        //位置需要接口请求获取
        paramMap.put("locationKey", String.join(",",needReqKeys));
        // paramMap now carries only the uncached keys, so a request for "a,b,c" with b fresh in
        // cache is sent as "a,c".
        headParams.put("authType", "2");
        String weatherData = businessHttpRequest.getIndexAdData(appId, id, headParams, paramMap);
        // A null or empty body leaves results holding only the cache hits; otherwise the body is
        // read as a JSON array of objects.
        if(weatherData != null && !"".equals(weatherData)){
            JSONArray jsonArray = JSON.parseArray(weatherData);
            for(int j = 0 ; j< jsonArray.size() ; j++){
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                // Entries are keyed by the locationKey inside each object, not by position, so
                // response order need not match the request.
                String key = jsonObject.getString("locationKey");
                DataExpiredVO data = new DataExpiredVO(jsonObject,System.currentTimeMillis());
                lruCache.put(key, data);
                results.put(key,data.getObject());
            }
        }
        return results;
    }
}
