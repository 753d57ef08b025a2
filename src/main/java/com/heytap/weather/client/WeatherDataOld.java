/*
 * Fetches weather, location and city-search data through a shared BusinessHttpRequest and returns
 * each result as a JSON string. getWeatherDataFromServer5 makes four requests, one after another,
 * for gzip files named by the current UTC ten-minute slot and a location key. It unzips and parses
 * each file, then copies the fields into VO objects collected under one WeatherSummaryVO.
 * locationFromServer5 cuts the coordinates to two decimals to name a gzip file of candidate
 * cities, and computeLatLonCity picks one of them using each coordinate's third decimal digit.
 * searchFromServer5 maps each search hit to a CityVO.
 */
package com.heytap.weather.client;

import com.alibaba.fastjson.JSON;
import com.heytap.weather.utils.BusinessHttpRequest;
import com.heytap.weather.utils.GZipUtil;
import com.heytap.weather.utils.WeatherPhenomenon;
import com.heytap.weather.vo.weather5.AirQualityPO;
import com.heytap.weather.vo.weather5.AirqualityVO;
import com.heytap.weather.vo.weather5.CityInfo;
import com.heytap.weather.vo.weather5.CityInfoVO;
import com.heytap.weather.vo.weather5.CityVO;
import com.heytap.weather.vo.weather5.DailyForecastVO;
import com.heytap.weather.vo.weather5.ForecastDailyPO;
import com.heytap.weather.vo.weather5.ForecastDailySummaryVO;
import com.heytap.weather.vo.weather5.ForecastHourlyPO;
import com.heytap.weather.vo.weather5.ForecastsHourlySummaryVO;
import com.heytap.weather.vo.weather5.HourlyForecastVO;
import com.heytap.weather.vo.weather5.IDPosition;
import com.heytap.weather.vo.weather5.LocationJsonEntity;
import com.heytap.weather.vo.weather5.ObservePO;
import com.heytap.weather.vo.weather5.ObserveVO;
import com.heytap.weather.vo.weather5.WeatherSummary6;
import com.heytap.weather.vo.weather5.WeatherSummaryVO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The only state is the request helper set in the constructor, so the three public methods don't
 * depend on each other and can be called in any order.
 */
public class WeatherDataOld {
    private BusinessHttpRequest businessHttpRequest;
    /**
     * Each request path built below is appended to one of these hosts.
     */
    private final String I5_WEATHER_LOCATION_HOST = "https://geo.service.example";
    private final String I5_WEATHER_SEARCH_HOST = "https://lookup.service.example";
    private final String I5_WEATHER_WEATHERDATA_HOST = "https://forecast.service.example";

    /**
     * Charset that GZipUtil uses to turn unzipped bytes into text.
     */
    private static final String GZIP_ENCODE_UTF_8 = "UTF-8";
    public WeatherDataOld() {
        businessHttpRequest = BusinessHttpRequest.getInstance();
    }

    /**
     * Picks a city from the candidates using a key in 0..99: the last digit of
     * |round(longitude·10^precision)| times ten, plus the same digit of latitude. With precision
     * 3, lon 116.4074 gives 116407 and digit 7, and lat 39.9047 gives 39905 and digit 5, so the
     * key is 75. The walk treats ips as sorted by ascending st and takes the id of the entry
     * before the first one whose st exceeds the key. If the first entry already exceeds it, that
     * entry is used. Returns null when no city has the chosen id.
     */
    private CityInfo computeLatLonCity(double latitude, double longitude, int precision, LocationJsonEntity locationEntity) {
        int id = 0;
        // Math.pow gives a double, so the scaling stays in floating point until Math.round.
        double precs = Math.pow(10,precision);
        int lont = (int)(Math.abs(Math.round(longitude * precs)) % 10);
        int latt = (int)(Math.abs(Math.round(latitude * precs)) % 10);

        // lookup index built from the last digit of the scaled longitude and latitude
        int st = lont * 10 + latt;

        // A missing city list or index list yields null, and the caller then falls back to raw
        // JSON.
        if (locationEntity == null || locationEntity.getCities() == null || locationEntity.getIps() == null) {
            return null;
        }

        IDPosition lastPs = null;

        for (IDPosition ps : locationEntity.getIps()) {
            // Seeding lastPs with the first entry makes a key below every st map to the first
            // entry.
            if (lastPs == null) {
                lastPs = ps;
            }

            if (ps.getSt() > st) {
                id = lastPs.getId();
                break;
            }

            lastPs = ps;
        }

        // Zero means no entry exceeded the key, so the last entry covers the top of the range. A
        // matched id that is itself 0 also lands here and takes the last entry's id.
        if (id == 0) {
            id = lastPs.getId();
        }

        // Linear search, so the first city whose id matches wins when ids repeat.
        for (CityInfo city : locationEntity.getCities()) {
            if (city.getId() == id) {
                return city;
            }
        }

        return null;
    }

    /**
     * Needs a locationKey entry in params. It makes four sequential requests, and an exception
     * from any request, read or unzip ends the call. Any file that parses to null leaves its
     * section unset on the summary instead of failing. Returns the JSON of a one-element list of
     * WeatherSummary6.
     */
    public Object getWeatherDataFromServer5(Map<String, String> params, long connectionTimeOut, long readTimeOut) throws Exception {
        String changeLocationKey = params.get("locationKey");
        ResponseBody responseBodyForecastDaily = null;

        String timePatten = "yyyyMMddHHmm";
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern(timePatten);
        // UTC keeps the slot in the path the same whatever zone the host runs in.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        String orgTimeMin = dtf.format(now);
        // drop the last minute digit so the path names a ten-minute slot
        String orgTime =  orgTimeMin.substring(0, orgTimeMin.length() - 1);

        // Gives /currentconditions/<slot>/<slot>_<locationKey>.json.gz. The other three paths
        // differ only in their first segment.
        String url = "/currentconditions/" + orgTime + "/" + orgTime + "_" + changeLocationKey + ".json.gz";
        ResponseBody responseBody =  businessHttpRequest.getSdkData(I5_WEATHER_WEATHERDATA_HOST,
        url, connectionTimeOut, readTimeOut);
        ObservePO observePO = JSON.parseObject(GZipUtil.ungzipToString(responseBody.bytes(), GZIP_ENCODE_UTF_8), ObservePO.class);

        // The same response variable is reused for the daily, hourly and air-quality bodies.
        String url2 = "/forecast6d/" + orgTime + "/" +orgTime+"_"+changeLocationKey  +".json.gz";
        responseBodyForecastDaily =  businessHttpRequest.getSdkData(I5_WEATHER_WEATHERDATA_HOST,
                url2, connectionTimeOut, readTimeOut);
        ForecastDailySummaryVO dailyForecastPO = JSON.parseObject(GZipUtil.ungzipToString(responseBodyForecastDaily.bytes(), GZIP_ENCODE_UTF_8), ForecastDailySummaryVO.class);

        String url3 = "/forecast24h/" + orgTime + "/" +orgTime+"_"+changeLocationKey +".json.gz";
        responseBodyForecastDaily =  businessHttpRequest.getSdkData(I5_WEATHER_WEATHERDATA_HOST,
                url3, connectionTimeOut, readTimeOut);
        ForecastsHourlySummaryVO hourlyForecastPO = JSON.parseObject(GZipUtil.ungzipToString(responseBodyForecastDaily.bytes(), GZIP_ENCODE_UTF_8),ForecastsHourlySummaryVO.class);

        String url4 = "/airquality/" + orgTime + "/" +orgTime+"_"+changeLocationKey +".json.gz";
        responseBodyForecastDaily =  businessHttpRequest.getSdkData(I5_WEATHER_WEATHERDATA_HOST,
                url4, connectionTimeOut, readTimeOut);
        AirQualityPO airQualityPO = JSON.parseObject(GZipUtil.ungzipToString(responseBodyForecastDaily.bytes(), GZIP_ENCODE_UTF_8),AirQualityPO.class);

        WeatherSummaryVO weather5Summary = new WeatherSummaryVO();
        if(observePO != null) {
            ObserveVO weatherVO = new ObserveVO();
            weatherVO.setTemp(observePO.getTemp());
            // The raw weather code is mapped through WeatherPhenomenon, and only the mapped value
            // is stored.
            weatherVO.setWeatherCode(WeatherPhenomenon.i5CodeToOppo(observePO.getWeather_code()).getValue());
            weatherVO.setWindDegree(observePO.getWind_degree());
            weatherVO.setWindSpeed(observePO.getWindSpeed());
            weatherVO.setWindPower(observePO.getWind_power());
            // The cast truncates toward zero, so a reading of 67.8 is stored as 67.
            weatherVO.setHumidity((int) observePO.getHumidity());
            weatherVO.setUvIndex(observePO.getUv_index());
            weatherVO.setBodyTemp(observePO.getBody_temp());
            weatherVO.setPressure(observePO.getPressure());
            weatherVO.setVisibility(observePO.getVisibility());
            weatherVO.setAdLink(observePO.getAd_link());
            weather5Summary.setObw(weatherVO);
        }

        if(dailyForecastPO != null) {
            DailyForecastVO dailyForecastRespond = new DailyForecastVO();
            List<DailyForecastVO.ForecastData> forecastDateList1 = new ArrayList<>();
            List<ForecastDailyPO> forecast6dList = dailyForecastPO.getDaily_forcast();
            // A null or empty daily list still produces an empty data list rather than a null one.
            if(forecast6dList != null && !forecast6dList.isEmpty()) {
                for (ForecastDailyPO po: forecast6dList) {
                    DailyForecastVO.ForecastData data = new DailyForecastVO.ForecastData();
                    // Epoch seconds become milliseconds, for example 60 becomes 60000. The L
                    // suffix makes the product a long.
                    data.setTime(po.getEpoch_time() * 1000L);
                    data.setDayCode(WeatherPhenomenon.i5CodeToOppo(po.getDay_weathercode()).getValue());
                    data.setNightCode(WeatherPhenomenon.i5CodeToOppo(po.getNight_weathercode()).getValue());
                    data.setTempMin(po.getTemp_min());
                    data.setTempMax(po.getTemp_max());
                    data.setDayWindDegree(po.getDayWindDegrees());
                    data.setNightWindDegree(po.getNightWindDegrees());
                    data.setDayWindSpeed(po.getDayWindSpeed());
                    data.setDayWindPower(po.getDayWindPower());
                    data.setNightWindSpeed(po.getNightWindSpeed());
                    data.setNightWindPower(po.getNightWindPower());
                    // Sunrise and sunset get the same seconds-to-milliseconds scaling as the day
                    // time.
                    data.setSunriseTime(po.getSunrise_time() * 1000L);
                    data.setSunsetTime(po.getSunset_time() * 1000L);
                    forecastDateList1.add(data);
                }
            }

            dailyForecastRespond.setData(forecastDateList1);
            dailyForecastRespond.setExpireTime(dailyForecastPO.getExpire_time());

            dailyForecastRespond.setDailyAdLink(dailyForecastPO.getDaily_ad_link());
            dailyForecastRespond.setSourceAdLink(dailyForecastPO.getSource_ad_link());
            weather5Summary.setDfw(dailyForecastRespond);
        }

        if(hourlyForecastPO != null) {
            List<ForecastHourlyPO> forecast25hList = hourlyForecastPO.getHourly_forcast();
            HourlyForecastVO hourlyForecastRespond = new HourlyForecastVO();
            List<HourlyForecastVO.ForecastData> forecastDatas = new ArrayList<>();
            if(forecast25hList != null && !forecast25hList.isEmpty()) {
                for (ForecastHourlyPO po : forecast25hList) {
                    HourlyForecastVO.ForecastData data = new HourlyForecastVO.ForecastData();
                    data.setHourth(po.getHourth());
                    // Unlike the daily entries, the hourly epoch time is passed through without
                    // scaling.
                    data.setTime(po.getEpoch_time());
                    data.setWeatherCode(WeatherPhenomenon.i5CodeToOppo(po.getWeather_code()).getValue());
                    data.setTemp(po.getTemp());
                    forecastDatas.add(data);
                }
            }
            hourlyForecastRespond.setData(forecastDatas);
            hourlyForecastRespond.setExpireTime(hourlyForecastPO.getExpire_time());
            weather5Summary.setHfw(hourlyForecastRespond);
        }

        if(airQualityPO != null) {
            AirqualityVO aqPO = new AirqualityVO();
            aqPO.setExpireTime(airQualityPO.getExpire_time());
            // The air-quality epoch time is also stored unscaled as the forecast time.
            aqPO.setForecastTime(airQualityPO.getEpoch_time());
            aqPO.setIndex(airQualityPO.getIndex());
            aqPO.setPm25(airQualityPO.getPm_25());
            aqPO.setPm10(airQualityPO.getPm10());
            aqPO.setO3(airQualityPO.getO3());
            aqPO.setCo(airQualityPO.getCo());
            aqPO.setNo(airQualityPO.getNo());
            aqPO.setNo2(airQualityPO.getNo2());
            aqPO.setSo(airQualityPO.getSo());
            aqPO.setLead(airQualityPO.getLead());
            weather5Summary.setAq(aqPO);
        }

        // The summary is wrapped in a single-element list, which shapes the returned JSON as an
        // array.
        WeatherSummary6 weatherSummary6 = new WeatherSummary6();
        weatherSummary6.setWeatherSummaryVO(weather5Summary);
        List<WeatherSummary6> weatherSummary6List = new ArrayList<>(1);
        weatherSummary6List.add(weatherSummary6);
        String result = JSON.toJSONString(weatherSummary6List);
        responseBodyForecastDaily.close();
        return result;
    }

    /**
     * Reads longitude, latitude and language from params. Returns the chosen city as CityVO JSON.
     * When no city is picked, it returns the unzipped text unchanged, or null if unzipping
     * produced null.
     */
    public Object locationFromServer5(Map<String, String> params, long connectionTimeOut, long readTimeOut) throws Exception {
        String lon = params.get("longitude");
        String lat = params.get("latitude");
        String region = params.get("language");
        // ROUND_DOWN truncates toward zero: 116.4074 becomes 116.40 and then "11640", and -33.8688
        // becomes -33.86 and then "-3386", keeping the sign. Text that is not a number throws
        // NumberFormatException.
        BigDecimal longitude = new BigDecimal(lon).setScale(2, BigDecimal.ROUND_DOWN);
        BigDecimal latitude = new BigDecimal(lat).setScale(2, BigDecimal.ROUND_DOWN);
        String lonStr = longitude.toString();
        String newLonStr = lonStr.replace(".","");
        String latStr = latitude.toString();
        String newLatStr = latStr.replace(".","");
        // The path has the form /xlocations/v1/<lat>_<lon>_<language>.json.gz, with latitude
        // first.
        String language = region.toLowerCase();
        String url = "/xlocations/v1/" + newLatStr + "_" + newLonStr + "_" + language + ".json.gz";
        ResponseBody responseBody =  businessHttpRequest.getSdkData(I5_WEATHER_LOCATION_HOST,
            url, connectionTimeOut, readTimeOut);
        String jsonEntity =  GZipUtil.ungzipToString(responseBody.bytes(), GZIP_ENCODE_UTF_8);
        if(jsonEntity != null) {
            LocationJsonEntity locationEntity = JSON.parseObject(jsonEntity, LocationJsonEntity.class);
            if (locationEntity != null) {
                // Uses the original untruncated strings at precision 3, so digits dropped from the
                // path still choose among the candidates in the same two-decimal cell.
                CityInfo cityInfo = computeLatLonCity(Double.valueOf(lat), Double.valueOf(lon), 3, locationEntity);
                if (cityInfo != null) {
                    CityVO cityVO = new CityVO();
                    cityVO.setCityName(cityInfo.getLn());
                    cityVO.setCountryEnName(cityInfo.getCy_en());
                    cityVO.setEnName(cityInfo.getEn());
                    cityVO.setLocationKey(cityInfo.getLk());
                    cityVO.setParentLocationKey(cityInfo.getPlk());
                    cityVO.setSecondaryEnName(cityInfo.getAdmin_en());
                    cityVO.setTimezone(cityInfo.getTz_en());
                    // Replaces the raw response text, so callers get the mapped city only when a
                    // match exists.
                    jsonEntity = JSON.toJSONString(cityVO);
                }
            }
        }
        responseBody.close();
        return jsonEntity;
    }

    /**
     * Reads word and language from params and requests /search/<word>/<language>. This response is
     * read as plain text, not gzip. Returns a JSON array of CityVO, which is "[]" when the
     * response parses to null or to an empty list.
     */
    public Object searchFromServer5(Map<String, String> params, long connectionTimeOut, long readTimeOut) throws Exception {
        String query = params.get("word");
        String language = params.get("language").toLowerCase();
        String url = "/search/" + query + "/" + language;
        ResponseBody responseBody =  businessHttpRequest.getSdkData(I5_WEATHER_SEARCH_HOST,
            url, connectionTimeOut, readTimeOut);
        List<CityInfoVO> cityInfoList = JSON.parseArray(responseBody.string(), CityInfoVO.class);
        List<CityVO> cityVOS = new ArrayList<>();
        // Every hit is mapped in response order, with no filtering or de-duplication.
        if(cityInfoList != null && !cityInfoList.isEmpty()) {
            for (CityInfoVO cityInfoVO: cityInfoList) {
                CityVO cityVO = new CityVO();
                cityVO.setCityName(cityInfoVO.getLn());
                cityVO.setCountryEnName(cityInfoVO.getCt_en());
                cityVO.setCountryName(cityInfoVO.getCt_ln());
                cityVO.setEnName(cityInfoVO.getEn());
                cityVO.setLocationKey(cityInfoVO.getLk());
                cityVO.setRegionEnName(cityInfoVO.getRg_en());
                cityVO.setRegionName(cityInfoVO.getRg_ln());
                cityVO.setSecondaryEnName(cityInfoVO.getAt_en());
                cityVO.setSecondaryName(cityInfoVO.getAt_ln());
                cityVO.setTimezone(cityInfoVO.getTz());
                cityVOS.add(cityVO);
            }
        }
        responseBody.close();
        return JSON.toJSONString(cityVOS);
    }
}
