/*
 * A plain data holder for a place's location hierarchy. It covers the country, three tiers of
 * region and the city, each with a name and an English name, plus timezone, location key, parent
 * key, language and a source type. Each field is written and read only through its own setter and
 * getter, with no checks or conversion. Any string field may therefore be null, and the int field
 * 0, until it is set.
 */
package com.oplus.earthquake.data;

public class EQWeatherLocationData {
    //国家ID
    private String countryID;
    //一级区域NAME
    private String regionName;
    //一级区域ENNAME
    private String regionEnName;
    //二级区域NAME
    private String secondaryName;
    //二级区域ENNAME
    private String secondaryEnName;
    //三级区域NAME
    private String tertiaryName;
    //三级区域ENNAME
    private String tertiaryEnName;
    //城市NAME
    private String cityName;
    //城市ENNAME
    private String enName;
    //国家NANME
    private String countryName;
    //国家ENNAME
    private String countryEnName;
    //时区
    private String timezone;
    //地点ID
    private String locationKey;
    //父地点ID
    private String parentLocationKey;
    //语言
    private String language;
    //数据来源标识
    private int dataSouceType;

    public String getCityName() {
        return cityName;
    }

    public String getCountryEnName() {
        return countryEnName;
    }

    public String getCountryID() {
        return countryID;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Returns 0 if never set, since the int field takes Java's default.
     */
    public int getDataSouceType() {
        return dataSouceType;
    }

    /**
     * This is the city's English name, the counterpart of getCityName; the region and country
     * English names have their own getters.
     */
    public String getEnName() {
        return enName;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocationKey() {
        return locationKey;
    }

    /**
     * Only stored; nothing here checks it against locationKey or links two instances together.
     */
    public String getParentLocationKey() {
        return parentLocationKey;
    }

    public String getRegionEnName() {
        return regionEnName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getSecondaryEnName() {
        return secondaryEnName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public String getTertiaryEnName() {
        return tertiaryEnName;
    }

    public String getTertiaryName() {
        return tertiaryName;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryEnName(String countryEnName) {
        this.countryEnName = countryEnName;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Accepts any int, including negatives; no set of allowed source values is enforced here.
     */
    public void setDataSouceType(int dataSouceType) {
        this.dataSouceType = dataSouceType;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Any string is accepted, including null or empty, and it is returned unchanged by
     * getLocationKey.
     */
    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public void setParentLocationKey(String parentLocationKey) {
        this.parentLocationKey = parentLocationKey;
    }

    public void setRegionEnName(String regionEnName) {
        this.regionEnName = regionEnName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setSecondaryEnName(String secondaryEnName) {
        this.secondaryEnName = secondaryEnName;
    }

    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
    }

    public void setTertiaryEnName(String tertiaryEnName) {
        this.tertiaryEnName = tertiaryEnName;
    }

    public void setTertiaryName(String tertiaryName) {
        this.tertiaryName = tertiaryName;
    }

    /**
     * Stored as a raw string; nothing here parses or validates it as a time zone ID.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
