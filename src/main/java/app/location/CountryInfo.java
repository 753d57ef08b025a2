/*
 * Holds one country code and an array of codes in public fields, with getters and setters that
 * store and return them as given.
 */
package app.location;

public class CountryInfo {
    public String countryCode;
    public String[] countryCodes;

    public String getCountryCode() {
        return countryCode;
    }

    public String[] getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCode(String code) {
        countryCode = code;
    }

    public void setCountryCodes(String[] codes) {
        countryCodes = codes;
    }
}
