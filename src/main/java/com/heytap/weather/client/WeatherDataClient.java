/*
 * Gives callers weather-type data for a named method: the method is checked against a method
 * catalogue, served from a per-method in-memory cache when fresh, and otherwise fetched over HTTP.
 * Construction encrypts the device id and runs init, which loads the catalogue into the
 * MethodCache singleton, builds static per-method caches from it and loads the protocol version,
 * starting a background refresh thread when a singleton is still empty. getWeatherData chains
 * assertParams, preHandleLocationParams, checkLocalCache, getDataFromServer and saveResultToCache,
 * then wraps the result in packageWeatherVO. The caches and the hit-statistics list are static and
 * shared by all instances; refresh failures are kept per instance and reported once.
 */
package com.heytap.weather.client;

import com.alibaba.fastjson.JSON;
import com.heytap.weather.cache.LRUCache;
import com.heytap.weather.cache.MethodCache;
import com.heytap.weather.cache.ServiceVersion;
import com.heytap.weather.constant.BusinessConstants;
import com.heytap.weather.exception.CustomWeatherSdkException;
import com.heytap.weather.utils.AesUtils;
import com.heytap.weather.utils.BusinessHttpRequest;
import com.heytap.weather.utils.GZipUtil;
import com.heytap.weather.utils.Utils;
import com.heytap.weather.vo.DataExpiredVO;
import com.heytap.weather.vo.LocalCallStatisticsVO;
import com.heytap.weather.vo.MethodUrlParamsVO;
import com.heytap.weather.vo.MethodVO;
import com.heytap.weather.vo.ParamVO;
import com.heytap.weather.vo.WeatherVO;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 天气数据sdk
 */
public class WeatherDataClient {
    /**
     * Charset for decoding gunzipped response bodies in getDataFromServer.
     */
    private static final String GZIP_ENCODE_UTF_8 = "UTF-8";

    //天气数据内存
    private static Map<String, LRUCache> lruCacheMap = new HashMap<String, LRUCache>(3);
    //本地缓存命中统计
    private static  List<LocalCallStatisticsVO> localCallStatisticsVOS = new ArrayList<LocalCallStatisticsVO>(20);
    //线程1抛出的异常
    private Exception methodUpdateException = null;
    //线程2抛出的异常
    private Exception versionUpdateException = null;

    /**
     * Holds the encrypted device id, or null when null was passed; getHeads sends it as the oid
     * header.
     */
    private String imei;
    /**
     * This is the caller's own map object: getHeads and getDataFromServer write oid, pkg,
     * encryptFlag and authType into it and reuse it for every request.
     */
    private Map<String, String> headParams;

    private MethodCache methodCache;
    private ServiceVersion serviceVersion;
    private BusinessHttpRequest businessHttpRequest;
    private String appId;
    private String id;
    private String pkgName;
    private String trackRegion;
    /**
     * With trackRegion, passed to Utils.getHostByRegion for both the catalogue fetch and every
     * data request.
     */
    private Boolean isChinaRegion;


    /**
     * Works like the newer constructor, but trackRegion and isChinaRegion stay null.
     */
    @Deprecated
    public WeatherDataClient(String appId, String id, String imei, String pkgName, Map<String, String> headParams) throws Exception {

        this.appId = appId;
        this.id = id;
        this.pkgName = pkgName;
        String imeiEncrypt = imei;
        if (imei != null) {
            //加密IMEI
            imeiEncrypt = AesUtils.encryptData(imei);
        }
        this.imei = imeiEncrypt;
        this.headParams = headParams;
        this.methodCache = MethodCache.getInstance();
        this.serviceVersion = ServiceVersion.getInstance();
        this.businessHttpRequest = BusinessHttpRequest.getInstance();
        //sdk初始化
        init(imeiEncrypt, pkgName);
    }

    /**
     * Fields must be assigned before init, because init fetches the catalogue using isChinaRegion
     * and trackRegion; a null imei stays null and makes init throw.
     */
    public WeatherDataClient(String appId, String id, String imei, String pkgName, String trackRegion,Boolean isChinaRegion, Map<String, String> headParams) throws Exception {

        this.appId = appId;
        this.id = id;
        this.pkgName = pkgName;
        this.trackRegion = trackRegion;
        this.isChinaRegion = isChinaRegion;
        String imeiEncrypt = imei;
        if (imei != null) {
            //加密IMEI
            imeiEncrypt = AesUtils.encryptData(imei);
        }
        this.imei = imeiEncrypt;
        this.headParams = headParams;
        this.methodCache = MethodCache.getInstance();
        this.serviceVersion = ServiceVersion.getInstance();
        this.businessHttpRequest = BusinessHttpRequest.getInstance();
        //sdk初始化
        init(imeiEncrypt, pkgName);
    }

    /**
     * 入参校验
     * 1.method是否在支持的method列表；2.必选参数是否包含
     *
     * @param method
     * @param params
     * @return
     */
    private Boolean assertParams(String method, Map<String, String> params, MethodUrlParamsVO methodUrlParamsVO) throws Exception {
        // Returns TRUE only when method is a catalogue entry and every parameter marked required
        // is a key in params. The matching entry's method, path and parameter list are copied into
        // the caller's methodUrlParamsVO for getDataFromServer; an unknown method leaves that
        // object untouched. Throws if no catalogue was ever loaded.
        Boolean assertResult = Boolean.FALSE;
        if (method == null || method.length() == 0) {
            return assertResult;
        }
        MethodVO methodVO = getMethodVO();
        List<MethodUrlParamsVO> methodUrlParamsVOS = methodVO.getMethodUrlParamsVOS();
        if (!methodUrlParamsVOS.isEmpty()) {
            for (MethodUrlParamsVO methodUrlParamsVO1 : methodUrlParamsVOS) {
                if (method.equals(methodUrlParamsVO1.getMethod())) {
                    assertResult = Boolean.TRUE;
                    List<ParamVO> paramVOS = methodUrlParamsVO1.getParamVOS();
                    if (!paramVOS.isEmpty()) {
                        for (ParamVO paramVO : paramVOS) {
                            String name = paramVO.getName();
                            Boolean required = paramVO.getRequired();
                            // A missing required name only lowers the flag; the loop still
                            // finishes and the entry is still copied out.
                            if (required && (params == null || params.isEmpty() || !params.containsKey(name))) {
                                assertResult = Boolean.FALSE;
                            }
                        }
                    }
                    methodUrlParamsVO.setMethod(methodUrlParamsVO1.getMethod());
                    methodUrlParamsVO.setPath(methodUrlParamsVO1.getPath());
                    methodUrlParamsVO.setParamVOS(methodUrlParamsVO1.getParamVOS());
                    // The first entry with a matching name wins.
                    break;
                }
            }
        }
        return assertResult;
    }


    /**
     * 校验是否需要从本地缓存中获取数据
     *
     * @param method
     * @param paramMd5
     * @param params
     * @return
     */
    private Object checkLocalCache(String method, String paramMd5, Map<String, String> params) {
        // Returns null on any miss: no container for the method (it had no positive cache time at
        // init), no entry under the key, or an entry too old.
        Object cachedata = null;
        if (lruCacheMap.containsKey(method)) {
            LRUCache body = lruCacheMap.get(method);
            if (!body.isKeyExist(paramMd5)){
                return null;
            }
            DataExpiredVO data = (DataExpiredVO) body.get(paramMd5);
            long now = System.currentTimeMillis();
            // Converts catalogue seconds to ms: cacheExpired 600 gives 600,000, so an entry
            // 599,999 ms old is a hit and one 600,000 ms old is not; a time of 0 makes every
            // lookup miss.
            long cacheExpired = getMethodExpriedTime(method) * 1000;

            if (now - data.getCreateTime() < cacheExpired) {
                //命中本地缓存
                cachedata = data.getObject();
                LocalCallStatisticsVO callStatisticsVO = new LocalCallStatisticsVO(method,params,now);
                // Hits are recorded for upload only while fewer than 20 are queued; further hits
                // go unrecorded until getDataFromServer empties the list.
                if(localCallStatisticsVOS != null && localCallStatisticsVOS.size() < 20){
                    localCallStatisticsVOS.add(callStatisticsVO);
                }
            }
        }
        return cachedata;
    }


    /**
     * 预处理参数，加密敏感信息
     *
     * @param paramMap
     * @throws Exception
     */
    private void encryptParams(Map<String, String> paramMap) throws Exception {
        // Replaces coordinate and device-id values with their encrypted form in the caller's map;
        // this runs after getWeatherData built the cache key, so the key holds the plaintext
        // values.
        if (paramMap != null && !paramMap.isEmpty()) {
            String longitude = paramMap.get("longitude");
            if (longitude != null) {
                paramMap.put("longitude", AesUtils.encryptData(longitude));
            }
            String latitude = paramMap.get("latitude");
            if (latitude != null) {
                paramMap.put("latitude", AesUtils.encryptData(latitude));
            }
            String imeiTmp = paramMap.get("imei");
            if (imeiTmp != null) {
                paramMap.put("imei", AesUtils.encryptData(imeiTmp));
            }
            String vaid = paramMap.get("vaid");
            if (vaid != null) {
                paramMap.put("vaid", AesUtils.encryptData(vaid));
            }
            String oaid = paramMap.get("oaid");
            if (oaid != null) {
                paramMap.put("oaid", AesUtils.encryptData(oaid));
            }
        }
    }




    /**
     * 从云端获取单个location的json对象
     *
     * @param method
     * @param paramMap
     * @return
     * @throws Exception
     */
    private Object getDataFromServer(String method, Map<String, String> paramMap, MethodUrlParamsVO methodUrlParamsVO, long connectTimeOut, long readTimeOut) throws Exception {
        // paramMap is encrypted in place before sending; the version lookup throws if init never
        // stored a version.
        encryptParams(paramMap);
        String host = Utils.getHostByRegion(isChinaRegion,trackRegion);
        String version = this.getServiceVersion();
        String path = methodUrlParamsVO.getPath();
        // Only the weather-data method gets the protocal parameter, taken from ServiceVersion.
        if (BusinessConstants.RequestMethodEnum.WEATHERDATA.getValue().equals(method)) {
            //天气数据接口需加业务层协议版本号参数
            paramMap.put("protocal", version);
        }
        byte[] gzipBytes = null;
        // Recorded statistics are attached to the next request and then cleared.
        if (localCallStatisticsVOS != null && localCallStatisticsVOS.size() > 0) {
            //gzip优化，压缩传输数据
            gzipBytes = GZipUtil.gzipToBytes(JSON.toJSONString(localCallStatisticsVOS).getBytes());
            localCallStatisticsVOS.clear();
        }
        Map<String, String> heads = getHeads();
        //设置加密标识
        heads.put("encryptFlag","2");
        // Both flags are written into the shared header map, so they stay there for later calls.
        heads.put("authType","2");
        // The path is the one assertParams copied from the catalogue entry; gzipBytes stays null
        // when no statistics were queued.
        ResponseBody responseBody = businessHttpRequest.getSdkData(host, path, appId, id, paramMap, gzipBytes,connectTimeOut,readTimeOut,heads,pkgName);
        Object data;
        // Location, weather-data and hot-city responses are gunzipped and decoded as UTF-8; every
        // other method's body is read as plain text.
        if (BusinessConstants.RequestMethodEnum.LOCATION.getValue().equals(method)
                || BusinessConstants.RequestMethodEnum.WEATHERDATA.getValue().equals(method)
                || BusinessConstants.RequestMethodEnum.HOTCITY.getValue().equals(method)) {
            data =  GZipUtil.ungzipToString(responseBody.bytes(), GZIP_ENCODE_UTF_8);
        } else {
            data = responseBody.string();
        }
        // Closed only after the body has been fully read into data.
        responseBody.close();
        return data;
    }

    /**
     * 获取header请求参数
     *
     * @return
     */
    private Map<String, String> getHeads() {
        // Returns the constructor's map itself, not a copy, after writing oid and pkg into it; a
        // null imei or pkgName leaves that header as it was.
        Map<String, String> getHeadParams = headParams;
        if (imei != null) {
            getHeadParams.put("oid", imei);
        }
        if (pkgName != null) {
            getHeadParams.put("pkg", pkgName);
        }
        return getHeadParams;
    }


    /**
     * 获取缓存的host
     *
     * @return
     */
    private String getHost() throws Exception {
        // Throws CustomWeatherSdkException when no catalogue is loaded, rather than returning
        // null.
        if (methodCache.isNull()) {
            throw new CustomWeatherSdkException("call error,can not find methods，please call init method first");
        }
        return methodCache.getMethodVO().getHost();
    }

    /**
     * 通过method从缓存中获取数据缓存过期时间(秒)
     *
     * @param method
     * @return
     */
    private long getMethodExpriedTime(String method) {
        // Scans the whole list without stopping, so if a method name appears twice the last entry
        // with a non-null time wins; an empty method, no catalogue or no time gives 0.
        long expriedtime = 0;
        if (method == null || "".equals(method)) {
            return expriedtime;
        }
        MethodVO methodVO = methodCache.getMethodVO();
        if (methodVO == null) {
            return expriedtime;
        }
        List<MethodUrlParamsVO> methodUrlParamsVOS = methodVO.getMethodUrlParamsVOS();
        if (methodUrlParamsVOS != null && !methodUrlParamsVOS.isEmpty()) {
            for (MethodUrlParamsVO methodUrlParamsVO : methodUrlParamsVOS) {
                String methodTmp = methodUrlParamsVO.getMethod();
                if (method.equals(methodTmp) && methodUrlParamsVO.getCacheExpired() != null) {
                    expriedtime = methodUrlParamsVO.getCacheExpired();
                }
            }
        }
        return expriedtime;
    }

    /**
     * 封装数据
     *
     * @param data
     * @return
     */
    private WeatherVO packageWeatherVO(Object data) {
        // Starts as SUCCESS with the data. When a singleton is past its window and a background
        // refresh failed, it attaches that failure and its code; the version check runs second, so
        // a version error replaces a method error. Each stored failure is cleared after one
        // report, and the data is returned either way.
        WeatherVO weatherVO = new WeatherVO();
        weatherVO.setSdkReturnCode(BusinessConstants.SdkReturnCode.SUCCESS);
        weatherVO.setObject(data);
        if (methodCache.isExpired() && methodUpdateException != null) {
            weatherVO.setException(methodUpdateException);
            //异常恢复，恢复为正常状态
            methodUpdateException = null;
            weatherVO.setSdkReturnCode(BusinessConstants.SdkReturnCode.UPDATEMETHODERROR);
        }
        if (serviceVersion.isExpired() && versionUpdateException != null) {
            weatherVO.setException(versionUpdateException);
            //异常恢复，恢复为正常状态
            versionUpdateException = null;
            weatherVO.setSdkReturnCode(BusinessConstants.SdkReturnCode.UPDATEVERSIONERROR);
        }
        return weatherVO;
    }

    /**
     * 将经纬度值格式化为三位小数
     *
     * @param method
     * @param params
     */
    private void preHandleLocationParams(String method, Map<String, String> params) throws Exception {
        // Only the location method is rewritten; both values must parse as doubles, so a missing
        // one throws NullPointerException and non-numeric text throws NumberFormatException.
        if (BusinessConstants.RequestMethodEnum.LOCATION.getValue().equals(method)) {
            String longitude = params.get("longitude");
            String latitude = params.get("latitude");

            double lont = Double.parseDouble(longitude);
            double lat = Double.parseDouble(latitude);
            // US symbols force a dot separator whatever the default locale is, keeping the value
            // stable for the server and the cache key.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            // The pattern #.000 keeps exactly three decimals and no forced integer digit:
            // 116.40739 becomes 116.407 and 0.5 becomes .500.
            NumberFormat df = new DecimalFormat("#.000", symbols);
            String lon = df.format(lont);
            String la = df.format(lat);

            params.put("longitude", lon);
            params.put("latitude", la);
        }
    }

    /**
     * 保存结果至内存缓存
     *
     * @param method
     * @param paramsMd5
     * @param data
     */
    private void saveResultToCache(String method, String paramsMd5, Object data) {
        // Methods without a container are not stored; an existing entry under the same key is
        // replaced with a fresh timestamp.
        if (lruCacheMap.containsKey(method)) {
            LRUCache body = lruCacheMap.get(method);
            DataExpiredVO dataExpiredVO = new DataExpiredVO(data, System.currentTimeMillis());
            body.put(paramsMd5, dataExpiredVO);
        }
    }

    /**
     * sdk初始化操作
     *
     * @param imei
     * @throws Exception
     */
    private void init(String imei, String pkg) throws Exception {
        // Checks the imei after encryption. Order matters below: initLocalDataCache reads the
        // catalogue that initMethodCache stores.
        if (imei == null || imei.equals("")) {
            throw new IllegalArgumentException("init fail ,imei can not be empty!");
        }
        if (pkg == null || pkg.equals("")) {
            throw new IllegalArgumentException("init fail ,pkgName can not be empty!");
        }
        //初始化method缓存数据
        initMethodCache();
        //根据method缓存初始化本地数据存放空间
        initLocalDataCache();
        //初始化version缓存
        initServiceVersion(imei);
    }

    /**
     * 初始化本地缓存存放容器
     */
    private void initLocalDataCache() {
        // Creates a container, built with argument 10, for each catalogue method whose
        // cacheExpired is above zero. Containers already in the static map keep their entries, so
        // later clients do not reset them. This runs only during init, so a method added by a
        // later catalogue refresh gets a container only when another client is constructed.
        MethodVO methodVO = methodCache.getMethodVO();
        if (methodVO != null) {
            List<MethodUrlParamsVO> methodUrlParamsVOS = methodVO.getMethodUrlParamsVOS();
            if (methodUrlParamsVOS == null || methodUrlParamsVOS.isEmpty()) {
                return;
            }
            for (MethodUrlParamsVO methodUrlParamsVO : methodUrlParamsVOS) {
                String method = methodUrlParamsVO.getMethod();
                //若原缓存存在则跳过，不存在则新建
                if (lruCacheMap.containsKey(method)) {
                    continue;
                }
                Long expried = methodUrlParamsVO.getCacheExpired();
                //只有设置了缓存过期时间的method才需要缓存
                if (expried != null && expried > 0) {
                    LRUCache lruCache = new LRUCache(10);
                    lruCacheMap.put(method, lruCache);
                }
            }
        }
    }


    /**
     * 获取缓存的methodVO对象
     *
     * @return
     */
    private MethodVO getMethodVO() throws Exception {
        // Same guard as getHost, returning the whole catalogue.
        if (methodCache.isNull()) {
            throw new CustomWeatherSdkException("call error,can not find methods，please call init method first");
        }
        return methodCache.getMethodVO();
    }

    /**
     * 初始化method
     *
     * @throws Exception
     */
    private void initMethodCache() throws Exception {
        // Only a client that finds the singleton empty fetches the catalogue and starts the
        // refresh thread; a fetch failure propagates out of the constructor and leaves the
        // singleton empty.
        if (methodCache.isNull()) {
            MethodVO methodVO = getMethodFromServer();
            methodCache.setMethodVO(methodVO);
            class MyThread implements Runnable {

                @Override
                public void run() {
                    // Wakes hourly and refetches once the catalogue is older than seven days. The
                    // thread never exits, and failures are stored on the client that started it,
                    // so only that client reports them.
                    while (true) {
                        try {
                            Thread.sleep(3600000l);
                        } catch (InterruptedException e) {
                            methodUpdateException = new CustomWeatherSdkException("Thread sleep error", e);
                        }
                        long nowTimeMillis = System.currentTimeMillis();
                        long createTime = methodCache.getCreateTime();
                        long cacheTime = methodCache.getCacheTime();
                        if (nowTimeMillis - createTime > cacheTime) {
                            try {
                                MethodVO methodVO = getMethodFromServer();
                                methodCache.setMethodVO(methodVO);
                                methodCache.setCreateTime(System.currentTimeMillis());
                            } catch (Exception e) {
                                methodUpdateException = e;
                            }
                        }
                    }
                }
            }
            MyThread myThread = new MyThread();
            new Thread(myThread).start();
        }
    }


    /**
     * 初始化serviceVersion
     *
     * @throws Exception
     */
    private void initServiceVersion(String imei) throws Exception {
        // Follows the same pattern as initMethodCache for the protocol version, on a ten-minute
        // cycle.
        if (serviceVersion.isNull()) {
            String version = getVersionFromServer(imei);
            serviceVersion.setVersion(version);
            class MyThread implements Runnable {

                @Override
                public void run() {
                    while (true) {
                        String apIVersion = serviceVersion.getVersion();
                        // getVersionFromServer returns v1, so with it the loop ends on its first
                        // pass without sleeping.
                        if ("v1".equals(apIVersion)) {
                            break;
                        }
                        try {
                            Thread.sleep(600000l);
                        } catch (InterruptedException e) {
                            versionUpdateException = new CustomWeatherSdkException("Thread sleep error", e);
                        }
                        long nowTimeMillis = System.currentTimeMillis();
                        long createTime = serviceVersion.getCreateTime();
                        long cacheTime = serviceVersion.getCacheTime();
                        if (nowTimeMillis - createTime > cacheTime) {
                            try {
                                String newVersion = getVersionFromServer(imei);
                                serviceVersion.setVersion(newVersion);
                                serviceVersion.setCreateTime(System.currentTimeMillis());
                            } catch (Exception e) {
                                versionUpdateException = e;
                            }
                        }
                    }
                }
            }
            MyThread myThread = new MyThread();
            new Thread(myThread).start();
        }
    }

    /**
     * 获取数据版本号
     *
     * @param imei
     * @return
     */
    private String getVersionFromServer(String imei) throws Exception {
        // Returns a constant; the imei argument is not used.
        return "v1";
    }


    /**
     * 从服务端拿method
     *
     * @return
     */
    private MethodVO getMethodFromServer() throws Exception {
        // Fetches the catalogue from a fixed path with only the authType header and parses the
        // body into a MethodVO.
        String host = Utils.getHostByRegion(isChinaRegion,trackRegion);
        Map<String,String> headMap = new HashMap<>();
        headMap.put("authType","2");
        String methodVOString = (String) businessHttpRequest.getSdkData(host, "/weather/methods/v0/sdk", headMap, pkgName);
        MethodVO methodVO = JSON.parseObject(methodVOString, MethodVO.class);
        return methodVO;
    }


    /**
     * 获取缓存的version字符串
     *
     * @return
     */
    private String getServiceVersion() throws Exception {
        if (serviceVersion.isNull()) {
            throw new CustomWeatherSdkException("call error,can not find data version，please call init method first");
        }
        return serviceVersion.getVersion();
    }


    /**
     * 对外接口，获取天气等数据
     *
     * @param method
     * @param paramsMap
     * @return
     */
    public WeatherVO getWeatherData(String method, Map<String, String> paramsMap) throws Exception {
        // Passes 0 for both timeouts on to BusinessHttpRequest.
        return getWeatherData(method, paramsMap, 0L, 0L);
    }

    /**
     * 对外接口，获取天气等数据(带连接超时时间、读取超时时间)
     *
     * @param method
     * @param paramsMap
     * @return
     */
    public WeatherVO getWeatherData(String method, Map<String, String> paramsMap, long connectTimeOut, long readTimeOut) throws Exception {
        // assertParams fills this object with the matching catalogue entry, and getDataFromServer
        // takes its path from it.
        MethodUrlParamsVO methodUrlParamsVO = new MethodUrlParamsVO();
        Boolean checkparam = assertParams(method, paramsMap, methodUrlParamsVO);
        if (!checkparam) {
            throw new IllegalArgumentException("call fail ,method or paramsMap error! method=" + method + ",paramsMap=" + String.valueOf(paramsMap));
        }
        // Rounding runs before the key is built, so longitudes 116.40739 and 116.40741 both become
        // 116.407 and share one cache entry.
        preHandleLocationParams(method, paramsMap);
        //将原有method和paramsMap拼接，使用LRUCache存储缓存数据
        String paramsMd5Key = method;
        // The key is the method name followed by the map's toString, e.g. method weather with
        // {city=x} gives weather{city=x}; a null map gives just the method name.
        if (paramsMap != null) {
            paramsMd5Key = paramsMd5Key + paramsMap.toString();
        }
        //查缓存
        Object data = checkLocalCache(method, paramsMd5Key, paramsMap);
        if (data == null) {
            // This check runs only on a cache miss, and getHeads also writes oid and pkg into the
            // header map here.
            String osVersion = getHeads().get("osVersion");
            if (osVersion == null) {
                throw new CustomWeatherSdkException("header osVersion can not be null");
            }
            //从云端获取
            data = getDataFromServer(method, paramsMap, methodUrlParamsVO, connectTimeOut, readTimeOut);
            //保存结果到本地缓存
            saveResultToCache(method, paramsMd5Key, data);
        }
        //包装返回值
        WeatherVO weatherVO = packageWeatherVO(data);
        return weatherVO;
    }

}
