/*
 * Shows one of several bundled HTML statements based on the launching intent. It rewrites the
 * statement's links into custom actions and routes link taps to other statement pages, a file
 * download or the browser. onCreate reads the click_type and extra_from extras and works out a
 * language key. It then inflates a header whose title and body TextViews are filled by
 * showContent, and only then places the header into a ListView. Each file-name helper sets the
 * header title as a side effect and returns an asset name built from clickType and languageCode,
 * so both must be set first. Boot-wizard mode, decided from fromSource, hides navigation bars and
 * turns web links and some flags into plain coloured text.
 */
package com.oplus.sos.ui.about

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.ClickFilter
import com.oplus.sos.utils.FileManager
import com.oplus.sos.utils.FileUtil
import com.oplus.sos.utils.FlexibleWindowUtils
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.ScrollMarginAdjuster
import com.oplus.sos.utils.hideNavigationBars
import satellite.BuildFlags
import satellite.LayoutRes
import satellite.StringRes
import resource.ColorRes
import resource.HeaderLayoutRes
import resource.IdRes
import resource.PrefStringRes
import statement.StatementNavigator
import theme.ThemeColorRes
import app.tracking.EmergencyTrackReporter
import java.io.IOException
import java.util.Locale

/**
 * AboutStatementActivity 负责展示各类安全声明与说明文档，并处理点击链接、下载等交互。
 */
class AboutStatementActivity : BaseActivity() {

    /**
     * Selects the statement family; -1 means the extra was absent, and values other than 1 to 4
     * load no content.
     */
    private var clickType: Int = -1
    /**
     * Set in setupListView; stays null if the layout has no android.R.id.list, which makes
     * bindScrollView do nothing.
     */
    private var listView: ListView? = null
    /**
     * Launch source from extra_from, -1 when absent; passed to SOSUtils.isBootWizardMode and
     * forwarded to StatementNavigator and FileManager.
     */
    private var fromSource: Int = -1

    /**
     * Internal language key matched verbatim by the file-name helpers; it is "en" until onCreate
     * calls detectLanguageCode. The keys mix underscore and hyphen forms ("zh_TW" versus "zh-HK"),
     * so any new key must match the when branches exactly.
     */
    private var languageCode = "en"

    /**
     * Loads the statement into tv and sets title through the chosen helper, then returns an empty
     * string that setupActionBar uses as the action bar title; the visible heading is the header
     * TextView.
     */
    private fun showContent(title: TextView, tv: TextView): String {
        // Defaults to "function_description", so clickType 3 or 4 without this extra shows the
        // function description; any other string matches no branch and leaves tv empty.
        val functionStatementType = IntentUtil.getStringExtraOrDefault(intent, "function_statement_type", "function_description")
        // clickType 1 and 2 ignore function_statement_type; 3 and 4 share helpers that branch on
        // clickType again internally.
        if (clickType == 1) {
            //收集个人信息清单
            loadHtmlFromAssets(getCollectInfoFileName(title), tv)

        } else if (clickType == 2) {
            //第3方信息分享
            loadHtmlFromAssets(getThirdPartyChecklistFileName(title), tv)

        } else if (clickType == 3 && functionStatementType == "function_description") {
            //一键预警-功能描述的关于
            loadHtmlFromAssets(getFunctionDescriptionFileName(title), tv)

        } else if (clickType == 3 && functionStatementType == "function_person_info_protection") {
            //一键预警-隐私权声明的关于
            loadHtmlFromAssets(getPersonalInfoPolicyFileName(title), tv)

        } else if (clickType == 4 && functionStatementType == "function_description") {
            //位置共享-功能描述的关于
            loadHtmlFromAssets(getFunctionDescriptionFileName(title), tv)

        } else if (clickType == 4 && functionStatementType == "function_person_info_protection") {
            //位置共享-隐私权声明的关于
            loadHtmlFromAssets(getPersonalInfoPolicyFileName(title), tv)

        }
        return ""
    }

    /**
     * The close animation override is applied after super.finish().
     */
    override fun finish() {
        super.finish()
        FlexibleWindowUtils.overrideCloseAnimation(this)
    }

    /**
     * The header is inflated with a null parent because it is attached later through
     * addHeaderView.
     */
    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 解析启动参数，决定展示哪个声明内容
        clickType = IntentUtil.getIntExtraSafely(intent, "click_type", -1)
        fromSource = IntentUtil.getIntExtraSafely(intent, "extra_from", -1)
        // A launch with extra_from but no click_type, for example fromSource 0 and clickType -1,
        // is treated as clickType 3.
        if (-1 == clickType && -1 != fromSource) {
            //一键预警
            clickType = 3
        }
        LogUtil.logDebugTagged("AboutStatementActivity", "onCreate clickType = $clickType")

        // 根据系统语言挑选对应的 HTML 文件
        languageCode = detectLanguageCode()

        // languageCode must already be detected here, because setupActionBar below picks asset
        // file names from it.
        val headerView = layoutInflater.inflate(HeaderLayoutRes.about_statement_header, null)
        val titleTextView = headerView.findViewById<View>(IdRes.statement_title) as TextView
        val appTextView = headerView.findViewById<View>(IdRes.statement_content) as TextView
        // LinkMovementMethod dispatches taps to the spans' onClick; without it handleLinkClick is
        // never reached.
        appTextView.movementMethod = LinkMovementMethod.getInstance()
        // Content is loaded into the header views before the header is handed to the ListView.
        setupActionBar(titleTextView, appTextView)

        setupListView(headerView)
        // 引导模式下隐藏导航栏
        if (SOSUtils.isBootWizardMode(fromSource)) {
            hideNavigationBars()
        }
    }

    override fun setContentLayout() {
        setContentView(LayoutRes.activity_about_statement)
    }

    /**
     * 初始化 ActionBar，展示当前页面标题并支持返回操作。
     */
    private fun setupActionBar(title: TextView, tv: TextView) {
        // If there is no action bar, showContent is never called and the statement text stays
        // empty.
        supportActionBar?. let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = showContent(title,tv)
        }
    }

    /**
     * 初始化 ListView，注入头部内容以便展示滚动区域。 
     */
    private fun setupListView(headerView: View) {
        listView = findViewById(android.R.id.list)
        // 配置 ListView 的嵌套滚动与头部
        listView?. also {
            it.isNestedScrollingEnabled = true
            // The header is added with isSelectable false, so the statement body does not act as a
            // selectable list item.
            it.addHeaderView(headerView, null, false)
            // Setting the adapter after addHeaderView lets ListView wrap the header, so it still
            // shows with no data adapter.
            it.adapter = null  // 不需要actually的adapter
            it.setHeaderDividersEnabled(false)
        }
    }

    /**
     * Does nothing when listView was not found; otherwise hands the list and app bar to
     * ScrollMarginAdjuster.
     */
    override fun bindScrollView() {
        listView?.also {
            ScrollMarginAdjuster(this, appBarLayout, it)
        }
    }

    // 检测系统默认语言
    private fun detectLanguageCode(): String {
        // Example: "zh-Hant-TW" gives zh_TW, "zh-Hant-MO" gives zh-HK, "zh-Hans-CN" gives zh_CN,
        // and plain "zh" or "fr-FR" gives en.
        val languageTag = Locale.getDefault().toLanguageTag()
        return when {
            // Taiwan is tested first, but isTraditionalHongKong also excludes the Taiwan tags, so
            // swapping the two checks gives the same result.
            isTraditionalChinese(languageTag) -> "zh_TW"
            // 香港繁体中文
            isTraditionalHongKong(languageTag) -> "zh-HK"
            isSimplifiedChinese(languageTag) -> "zh_CN"
            // Tags starting "ug-" or "bo-" get the simplified Chinese files; this prefix test is
            // case sensitive, unlike the zh checks.
            languageTag.startsWith("ug-") || languageTag.startsWith("bo-") -> "zh_CN"
            else -> "en"
        }
    }

    /**
     * Case-insensitive: matches "zh-CN" exactly or any tag starting "zh-Hans", such as
     * "zh-Hans-SG".
     */
    private fun isSimplifiedChinese(languageTag: String): Boolean =
        languageTag.equals("zh-CN", ignoreCase = true) || languageTag.startsWith("zh-Hans", ignoreCase = true)

    /**
     * Only these two exact tags count; "zh-Hant" alone falls through to the Hong Kong check.
     */
    private fun isTraditionalChinese(languageTag: String): Boolean =
        languageTag.equals("zh-TW", ignoreCase = true) || languageTag.equals("zh-Hant-TW", ignoreCase = true)

    /**
     * "zh-HK" and any other zh-Hant tag, e.g. "zh-Hant" or "zh-Hant-MO", map to the Hong Kong
     * files.
     */
    private fun isTraditionalHongKong(languageTag: String): Boolean =
        (languageTag.equals("zh-HK", ignoreCase = true) || languageTag.startsWith("zh-Hant", ignoreCase = true))
            && !isTraditionalChinese(languageTag)

    /**
     * 根据语言选择第三方分享清单的 HTML 文件。
     */
    private fun getThirdPartyChecklistFileName(functionTitle: TextView): String {
        functionTitle.text = getString(StringRes.third_party_info_share_checklist)
        // Unknown keys fall back to English, so every languageCode yields a file name.
        return when (languageCode) {
            "zh_CN" -> "third_party_info_share_checkList_cn.html"
            "zh_TW" -> "third_party_info_share_checkList_tw.html"
            "zh-HK" -> "third_party_info_share_checkList_hk.html"
            else -> "third_party_info_share_checkList_en.html"
        }
    }

    /**
     * 根据语言选择数据收集声明文件，并更新标题。
     */
    private fun getCollectInfoFileName(functionTitle: TextView): String {
        functionTitle.text = getString(StringRes.collect_personal_info_checklist)
        return when (languageCode) {
            "zh_CN" -> "collect_personal_info_checkList_cn.html"
            "zh_TW" -> "collect_personal_info_checkList_tw.html"
            "zh-HK" -> "collect_personal_info_checkList_hk.html"
            else -> "collect_personal_info_checkList_en.html"
        }
    }

    /**
     * 根据功能类型与语言获取个人信息保护政策的 HTML 文件，并更新标题。
     */
    private fun getPersonalInfoPolicyFileName(functionTitle: TextView): String {
        // Only reached from showContent with clickType 3 or 4; the else branch returns an empty
        // name and leaves the title untouched.
        val fileName = when (clickType) {
            3 -> {
                functionTitle.text = getString(StringRes.alarm_assistance_person_info_protect)
                // In every language branch, BuildFlags.useOldStatement() picks the "_old" variant
                // of the same file.
                when (languageCode) {
                    "zh_CN" ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_alarm_assistance_cn_old.html"
                        } else {
                            "function_person_info_protect_alarm_assistance_cn.html"
                        }

                    "zh_TW" ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_alarm_assistance_tw_old.html"
                        } else {
                            "function_person_info_protect_alarm_assistance_tw.html"
                        }

                    "zh-HK" ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_alarm_assistance_hk_old.html"
                        } else {
                            "function_person_info_protect_alarm_assistance_hk.html"
                        }

                    else ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_alarm_assistance_en_old.html"
                        } else {
                            "function_person_info_protect_alarm_assistance_en.html"
                        }
                }
            }
            4 -> {
                functionTitle.text = getString(StringRes.location_share_person_info_protect)
                when (languageCode) {
                    "zh_CN" ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_location_share_cn_old.html"
                        } else {
                            "function_person_info_protect_location_share_cn.html"
                        }

                    "zh_TW" ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_location_share_tw_old.html"
                        } else {
                            "function_person_info_protect_location_share_tw.html"
                        }

                    "zh-HK" ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_location_share_hk_old.html"
                        } else {
                            "function_person_info_protect_location_share_hk.html"
                        }

                    else ->
                        if (BuildFlags.useOldStatement()) {
                            "function_person_info_protect_location_share_en_old.html"
                        } else {
                            "function_person_info_protect_location_share_en.html"
                        }
                }
            }
            else -> ""
        }
        LogUtil.logDebugTagged("AboutStatementActivity", "getPersonalInfoProtectionPolicyHtmlFileName = $fileName")

        return fileName
    }

    /**
     * 根据功能类型与语言获取功能描述页的 HTML 文件，并更新标题。
     */
    private fun getFunctionDescriptionFileName(functionTitle: TextView): String {
        // Same clickType and language mapping as getPersonalInfoPolicyFileName, but without the
        // old-variant switch.
        val fileName = when (clickType) {
            3 -> {
                functionTitle.text = getString(PrefStringRes.alarm_assistance_function_description)
                when (languageCode) {
                    "zh_CN" -> "function_description_alarm_assistance_cn.html"
                    "zh_TW" -> "function_description_alarm_assistance_tw.html"
                    "zh-HK" -> "function_description_alarm_assistance_hk.html"
                    else -> "function_description_alarm_assistance_en.html"
                }
            }
            4 -> {
                functionTitle.text = getString(PrefStringRes.location_share_function_description)
                when (languageCode) {
                    "zh_CN" -> "function_description_location_share_cn.html"
                    "zh_TW" -> "function_description_location_share_tw.html"
                    "zh-HK" -> "function_description_location_share_hk.html"
                    else -> "function_description_location_share_en.html"
                }
            }
            else -> ""
        }
        LogUtil.logDebugTagged("AboutStatementActivity", "getFunctionDescriptionHtmlFileName = $fileName")
        return fileName
    }

    /**
     * 从 assets 读取 HTML 并通过富文本展示，同时注入点击监听用于处理特殊链接。
     */
    private fun loadHtmlFromAssets(
        functionHtmlFileName: String, showTv: TextView
    ) {
        try {
            // Only IOException is caught; on it the error is logged and the TextView keeps
            // whatever text it had.
            val inputStream = resources.assets.open(functionHtmlFileName)
            val htmlContent = FileUtil.streamToString(inputStream)
            showTv.text = parseHtmlWithLinks(htmlContent)
        } catch (e: IOException) {
            LogUtil.logErrorTagged("AboutStatementActivity", "showHtmlContent error. e = $e")
        }
    }

    private fun parseHtmlWithLinks(html: String): CharSequence {
        // 将 HTML 解析为 Spannable，并遍历所有 URL 注入自定义点击效果
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        // A mutable copy is needed because spans are removed and added below.
        val spannableStringBuilder = SpannableStringBuilder(spanned)

        // 遍历所有链接
        val urlSpans = spannableStringBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        for (urlSpan in urlSpans) {
            val url = urlSpan.url
            LogUtil.logDebugTagged("AboutStatementActivity", "url = $url")
            replaceLinkSpan(spannableStringBuilder, urlSpan, html)
        }

        return spannableStringBuilder
    }

    /**
     * 替换 URLSpan，使其可针对特殊链接进行自定义跳转。
     */
    private fun replaceLinkSpan(
        spannableStringBuilder: SpannableStringBuilder,
        urlSpan: URLSpan,
        html: String,

        ) {
        // Range and flags are read before removeSpan, because a detached span no longer reports
        // its position.
        val start = spannableStringBuilder.getSpanStart(urlSpan)
        val end = spannableStringBuilder.getSpanEnd(urlSpan)
        val flags = spannableStringBuilder.getSpanFlags(urlSpan)

        val linkText = spannableStringBuilder.subSequence(start, end).toString()

        // 替换原有的 URLSpan
        spannableStringBuilder.removeSpan(urlSpan)

        // 引导模式下网页链接与特定标记只显示为普通着色文字，不可点击
        if (shouldOpenInApp(urlSpan.url)){
            // In boot-wizard mode, http links and the flags in specialFlags get only a colour
            // span. For example, flag_click_download becomes inert text, while
            // flag_alarm_assistance_function_description stays clickable.
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(getColor(ColorRes.white_1000_alpha)),
                start,
                end,
                flags
            )
            return
        }

        // 直接添加替换后的链接
        val clickableSpan = createLinkSpan(linkText,urlSpan.url,html)
        // The replacement keeps the original range and flags, so it covers the same link text.
        spannableStringBuilder.setSpan(clickableSpan, start, end, flags)
    }

    /**
     * 创建可点击的链接 Span，点击后委托 [handleLinkClick] 处理。
     */
    private fun createLinkSpan(linkText: String, url: String, html: String) =
        object : URLSpan(linkText) {
            // The colour is resolved once, when the span is created.
            private val linkColor = getColor(ThemeColorRes.COLOR_THEME_TITLE_COLOR)
            // Uses the captured url rather than the span's own URL, which was built from linkText.
            override fun onClick(widget: View) {
                handleLinkClick(url, html)
            }

            // super is not called, so the base class colour and underline are not applied; only
            // linkColor is set.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor // 设置链接颜色

            }
        }

    /**
     * 统一处理各类链接点击。
     */
    private fun handleLinkClick(url: String, html: String) {
        // Taps rejected by ClickFilter.isFastClick are dropped before any routing, including
        // downloads.
        if (ClickFilter.isFastClick) {
            LogUtil.logDebugTagged("AboutStatementActivity", "too fast")
            return
        }
        // Each flag branch returns; only URLs that match no flag reach the boot-wizard check and
        // the browser.
        when (url) {
            "flag_collect_personinfo_checklist" -> {
                StatementNavigator.openClickOneStatement(this, fromSource)
                return
            }
            "flag_click_download" -> {
                // 保存 html
                val scrollView = findViewById<ScrollView>(IdRes.statement_scroll_view)
                val fileName = getDownloadFileName()
                // The saved text is the page title line followed by the raw HTML source, not the
                // rendered text.
                val combined = "${getPageTitle()}\n${html}"
                FileManager.saveHtmlAsTextWithMode(
                    fileName,
                    combined,
                    this,
                    scrollView,
                    fromSource
                )
                // Reported with clickType after the save call.
                EmergencyTrackReporter.reportDownloadService(this, clickType)
                return
            }
            "flag_third_party_info_share_checkList" -> {
                StatementNavigator.openStatementFrom(this, fromSource)
                return
            }
            "flag_alarm_assistance_function_description" -> {
                StatementNavigator.openDescriptionStatement(this, fromSource)
                return
            }
            "flag_alarm_assistance_person_info_protect" -> {
                StatementNavigator.openPersonInfoStatement(this, fromSource)
                return
            }
            "flag_location_share_function_description" -> {
                StatementNavigator.openDescriptionStatementClickFour(this)
                return
            }
            "flag_location_share_person_info_protect" -> {
                StatementNavigator.openPersonInfoStatementClickFour(this)
                return
            }
            "flag_personal_information_protection_policy" -> {
                StatementNavigator.openStatementPage(this)
                return
            }
            "flag_alarm_assistance_support_range" -> {
                StatementNavigator.openSupportRange(this, fromSource)
                return
            }
            "flag_first_aid_support_range" -> {
                StatementNavigator.openSupportRangeClickOne(this, fromSource)
                return
            }
        }
        // In boot-wizard mode unmatched URLs are ignored; http links there already carry no click
        // handler because of shouldOpenInApp.
        if (SOSUtils.isBootWizardMode(fromSource)){
            LogUtil.logDebugTagged("AboutStatementActivity", "this flag with no deal")
            return
        }

        StatementNavigator.openUrlInBrowser(this, url)
    }

    /**
     * True only in boot-wizard mode, for URLs starting "http" (which also covers "https") or
     * listed in specialFlags; true means the link is rendered as plain text.
     */
    private fun shouldOpenInApp(url: String): Boolean =
        SOSUtils.isBootWizardMode(fromSource) && (
            url.startsWith("http") || url in specialFlags
            )

    /**
     * Only these three flags; all other flags stay clickable even in boot-wizard mode.
     */
    private val specialFlags = listOf(
        "flag_click_download",
        "flag_alarm_assistance_support_range",
        "flag_first_aid_support_range"
    )

    /**
     * 根据功能类型返回下载文件名，后缀附带日期。
     */
    private fun getDownloadFileName(): String {
        // For clickType 3 and 4, a fixed suffix ending in ".txt" is appended to the statement
        // name; any other type uses the default name plus ".txt".
        return when (clickType) {
            3 -> getString(PrefStringRes.alarm_assistance_statement) + "20250724.txt"
            4 -> getString(PrefStringRes.location_share_statement) + "20250724.txt"

            else -> getString(PrefStringRes.default_statement) + ".txt"
        }
    }

    /**
     * Uses the same strings as getDownloadFileName, so for types 3 and 4 the first line of the
     * saved text matches the file name's prefix.
     */
    private fun getPageTitle(): String {
        return when (clickType) {
            3 -> getString(PrefStringRes.alarm_assistance_statement)
            4 -> getString(PrefStringRes.location_share_statement)
            else -> getString(PrefStringRes.default_statement)
        }
    }


    companion object

}
