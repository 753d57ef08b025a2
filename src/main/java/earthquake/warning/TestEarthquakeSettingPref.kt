/*
 * Points the forbid-warning and signature list readers at separate test preference keys, so test
 * lists are read apart from the production entries; the address overrides only forward to the base
 * class.
 */
package earthquake.warning

import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.GovSignatureData

class TestEarthquakeSettingPref : EarthquakeSettingPref() {

    override fun saveAddress(earthquakeAddress: EarthquakeAddress) {
        super.saveAddress(earthquakeAddress)
    }

    override fun getSavedAddress(): EarthquakeAddress {
        return super.getSavedAddress()
    }

    /**
     * 读取灾害预警发布平台名单，固定使用测试用的sp key，忽略传入的key
     */
    override fun getGovForbidWarningList(key: String): List<String> {
        return super.getGovForbidWarningList("gov_forbid_warning_list_key_for_test")
    }

    /**
     * 读取签名名单，固定使用测试用的sp key，忽略传入的key
     */
    override fun getGovSignatureList(key: String): List<GovSignatureData.DataBean> {
        return super.getGovSignatureList("gov_signature_list_key_for_test")
    }
}
