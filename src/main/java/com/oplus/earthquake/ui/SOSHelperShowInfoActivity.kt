/*
 * Shows one of two info pages, chosen by the "key_page" intent extra read in onCreate.
 * "page_earthquake_disclaimer" inflates a header whose disclaimer text holds a tappable name that
 * relaunches this activity on "page_application_area"; on satellite builds it also swaps four
 * header texts. "page_application_area" inflates another header and fetches the area text with a
 * Volley GET, showing the response's "data" on success or hiding the list behind an error view on
 * failure. Any other page value inflates no header. onCreate must run setupView before
 * setupListView, because the list receives headerView as its header.
 */
package com.oplus.earthquake.ui

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.garberex.appcompat.clickablespan.COUIClickableSpan
import com.garberex.appcompat.list.COUIListView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.earthquake.data.EQConstants
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.FlexibleWindowUtils
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ScrollMarginAdjuster
import earthquake.R
import org.json.JSONObject
import satellite.BuildFlags
import earthquake.warning.EarthquakeSettingPref

class SOSHelperShowInfoActivity : BaseActivity(){
    companion object {
        private val TAG = "EQWaring_" + SOSHelperShowInfoActivity::class.java.simpleName

        /**
         * Starts a new instance of this activity on the area page, stacked on the disclaimer page.
         */
        private fun openApplicationAreaPage(activity: SOSHelperShowInfoActivity) {
            LogUtil.logDebugTagged(TAG, "jump to application area page.")
            activity.startActivity(
                Intent().apply {
                    setClass(activity, SOSHelperShowInfoActivity::class.java)
                    putExtra("key_page", "page_application_area")
                }
            )
        }

        private fun handleResponse(
            activity: SOSHelperShowInfoActivity,
            errorView: LinearLayout,
            response: JSONObject
        ) {
            Log.d(TAG, "onResponse, success.")
            // Runs on the main thread once the request finishes, after onCreate has already
            // inflated the area header.
            val titleTv = activity.headerView?.findViewById<TextView>(R.id.common_title_sw) as TextView
            titleTv.text = activity.getString(R.string.app_show_card_areas_title)

            val textTv = activity.headerView?.findViewById<TextView>(R.id.common_setting_tv) as TextView
            // A missing or non-string "data" field is logged and shows as empty text, yet the
            // error view is still hidden.
            val showAreaStrTemp = try {
                response.getString("data")
            } catch (e: Exception) {
                Log.e(TAG, "onResponse, e= $e")
                ""
            }
            textTv.text = showAreaStrTemp
            errorView.visibility = View.GONE
        }

        private fun handleErrorResponse(
            activity: SOSHelperShowInfoActivity,
            errorView: LinearLayout,
            error: VolleyError
        ) {
            activity.showErrorView(errorView)
            Log.e(TAG, "onErrorResponse: volleyError = $error")
        }
    }

    private var listView: COUIListView? = null
    private var headerView: View? = null
    private var mPageType = ""
    private var requestQueue: RequestQueue? = null

    /**
     * Read each time it is used, so the URL follows whatever EarthquakeSettingPref.isSupported()
     * returns at that moment.
     */
    private val showCardAreaPathUrl: String
        get() = EQConstants.getProhibitedShowCardAreaPathUrl(
            EarthquakeSettingPref.isSupported()
        )

    private fun buildDisclaimerText(): SpannableString {
        val rawFiledStr: String = getString(R.string.app_disclaimer)
        // The name is formatted into the content string, so its position is searched for below
        // rather than assumed.
        val contentStr = getString(R.string.app_disclaimer_content, rawFiledStr)
        val contentStrWithDisclaimerName = SpannableString(contentStr)

        val clickSpan = COUIClickableSpan(this)
        clickSpan.setStatusBarClickListener {
            openApplicationAreaPage(this@SOSHelperShowInfoActivity)
        }
        val lengthStr = rawFiledStr.length
        // The span covers exactly the inserted name: a name of length 10 found at index 20 makes
        // taps on characters 20 to 29 open the area page.
        val start = contentStr.indexOf(rawFiledStr)
        contentStrWithDisclaimerName.setSpan(
            clickSpan,
            start,
            start + lengthStr,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return contentStrWithDisclaimerName
    }

    private fun setupListView() {
        listView = findViewById(android.R.id.list)
        if (listView != null) {
            // The header is added as non-selectable and the adapter is null, so the list shows
            // only the header and scrolls it.
            listView!!.addHeaderView(headerView, null, false)
            listView!!.adapter = null
            listView!!.setHeaderDividersEnabled(false)
            listView!!.isNestedScrollingEnabled = true
            listView!!.setFooterDividersEnabled(false)
            listView!!.divider = null
            listView!!.dividerHeight = 0
            listView!!.clipToPadding = false
        }
    }

    /**
     * 根据卫星文本动态替换
     */
    private fun fillDisclaimerTexts(){
        // 替换对应文本
        if (BuildFlags.isSatelliteSupported()) {
            // headerView is set by setupView just before this call on the disclaimer page.
            if (headerView is LinearLayout){
                headerView!!.findViewById<TextView>(R.id.common_satellite_top_title).text = resources.getString(R.string.service_sos_disclaimer_satellite_emergency)
                headerView!!.findViewById<TextView>(R.id.common_satellite_top_subtitle).text = resources.getString(R.string.service_sos_disclaimer_satellite_emergency_tips)
                headerView!!.findViewById<TextView>(R.id.common_satellite_bottom_title).text = resources.getString(R.string.app_sos_show_satellite_description)
                headerView!!.findViewById<TextView>(R.id.common_satellite_bottom_subtitle).text = resources.getString(R.string.app_sos_show_satellite_description_tips)
            }
        }
    }

    private fun setupToolbar2() {
        val toolbar = findViewById<COUIToolbar>(common.R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupView() {
        LogUtil.logDebugTagged(TAG, "setView,mPageType = $mPageType")
        if ("page_earthquake_disclaimer" == mPageType) {
            headerView = layoutInflater.inflate(
                R.layout.activity_show_info_header, null
            )
            val textView = (headerView as LinearLayout).findViewById<View>(R.id.description) as TextView
            textView.movementMethod = LinkMovementMethod.getInstance() // must,否则无法响应.
            val spannableStr = buildDisclaimerText()
            textView.text = spannableStr

            // 增加根据卫星的适配 适配免责声明文本
            fillDisclaimerTexts()

        } else if ("page_application_area" == mPageType) {
            headerView = layoutInflater.inflate(
                R.layout.activity_show_card_area_header, null
            )
            // The error view comes from the activity's content layout, not from the inflated
            // header.
            val errorView = findViewById<View>(R.id.error_text) as LinearLayout
            val request = JsonObjectRequest(
                Request.Method.GET, showCardAreaPathUrl,
                JSONObject(), { response: JSONObject ->
                    handleResponse(
                        this,
                        errorView,
                        response
                    )
                }) { error: VolleyError ->
                handleErrorResponse(
                    this,
                    errorView,
                    error
                )
            }
            // The queue is kept in a field so onDestroy can cancel this request and stop the
            // queue.
            requestQueue = Volley.newRequestQueue(this)
            requestQueue!!.add(request)
        }
    }

    private fun showErrorView(errorView: LinearLayout) {
        // listView can be null if the response arrives and the list was not found, so only the
        // error view is shown then.
        if (listView != null) {
            listView!!.visibility = View.GONE
        }
        errorView.visibility = View.VISIBLE
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish() so it replaces the default close transition.
        FlexibleWindowUtils.overrideCloseAnimation(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        mPageType =
            IntentUtil.getStringExtraOrDefault(intent, "key_page", "")
        LogUtil.logDebugTagged(TAG, "onCreate, mPageType = $mPageType")
        setupToolbar2()
        setupView()
        setupListView()
    }

    override fun setContentLayout() {
        setContentView(R.layout.activity_show_info)
    }

    override fun onDestroy() {
        // The filter accepts every request, so every pending call is cancelled and no callback
        // reaches this finished activity.
        requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun bindScrollView() {
        if (listView != null) {
            // Skipped when no list was found in the content layout.
            ScrollMarginAdjuster(this, appBarLayout, listView)
        }
    }
}
