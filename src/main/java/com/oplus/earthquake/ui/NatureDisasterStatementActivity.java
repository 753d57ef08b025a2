/*
 * Shows a statement read from an HTML asset inside a list header and makes its links act on taps.
 * onCreate inflates the header, sets up the toolbar and list, then calls loadStatementContent.
 * That method picks a locale-specific asset name, reads the file, and turns its HTML into text in
 * which every link whose URL lacks "https" gets a COUIClickableSpan over the same range. Tapping
 * one of those links either exports the statement to a text file or starts another app's statement
 * page, after a weak-reference check and a fast-click filter.
 */
package com.oplus.earthquake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.garberex.appcompat.clickablespan.COUIClickableSpan;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.sos.ui.MBADealActivity;
import com.oplus.sos.utils.ClickFilter;
import com.oplus.sos.utils.FileManager;
import com.oplus.sos.utils.FlexibleWindowUtils;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.ScrollMarginAdjuster;
import com.oplus.sos.utils.StatusBarUtil;

import satellite.BuildFlags;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import earthquakeres.ColorRes;
import earthquakeres.HeaderLayoutRes;
import earthquakeres.IdRes;
import earthquakeres.PrefStringRes;

import of.AppStrings;
import of.ContentLayoutRes;
import of.ViewIdRes;

/**
 * Nature disaster statement activity.
 */
public class NatureDisasterStatementActivity extends MBADealActivity {
    private static final String TAG = "EQWaring_NatureDisasterStatementActivity";
    /**
     * These codes are used as file-name suffixes only when EarthquakeInit.VERSION_EXP is true; any
     * other language then adds no language suffix.
     */
    private static final String[] supportedLanguageCodes = {"as", "gu", "hi", "in", "kn", "ml", "mr", "or", "pa", "ta", "te"};

    private TextView titleText;
    private TextView contentText;
    private ListView listView;
    private AppBarLayout appBarLayout;

    private void exportStatementFile(String responseContent) {
        ScrollView scrollView = findViewById(ViewIdRes.statementScrollView);
        String articleTitle = getString(PrefStringRes.statementTitle);
        String articleContent = responseContent;
        // The output name is the localized title followed by a fixed suffix that ends in ".txt".
        String outputFileName = getString(PrefStringRes.statementTitle) + "20250724.txt";
        StringBuilder fileContentBuilder = new StringBuilder();
        // Writes the title, one newline, then the HTML source text as passed in from the click
        // handler.
        fileContentBuilder.append(articleTitle).append("\n")
                .append(articleContent);
        FileManager.INSTANCE.saveHtmlAsText(outputFileName, fileContentBuilder.toString(), this, scrollView);
    }

    private CharSequence htmlToClickableText(String htmlSource) {
        CharSequence htmlTextSource = Html.fromHtml(htmlSource, 0);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(htmlTextSource);
        // Collects the URLSpans that Html.fromHtml made from anchor tags. Links without "https" in
        // their URL get a clickable span over the same range with the same flags; the https links
        // are left as they are.
        URLSpan[] linkSpans = spannableBuilder.getSpans(0, htmlTextSource.length(), URLSpan.class);
        for (URLSpan linkSpan : linkSpans) {
            if (!linkSpan.getURL().contains("https")) {
                replaceSpanWithClickable(spannableBuilder, linkSpan, htmlSource);
            }
        }
        return spannableBuilder;
    }

    private String buildPolicyFileName() {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append("earthquake_policy");
        appendLanguageSuffix(fileNameBuilder);
        // For example, with locale hi-IN, the exp flavor and no old-statement flag, the candidate
        // name is "earthquake_policy_hi.html".
        String candidateFileName = fileNameBuilder.append(".html").toString();
        // If the candidate is not in the assets root, the English file is used, so a locale with
        // no matching asset still gets content.
        if (!isAssetFileExists(candidateFileName)) {
            return "earthquake_policy_en.html";
        }
        return candidateFileName;
    }

    private void appendLanguageSuffix(StringBuilder fileNameBuilder) {
        Locale currentLocale = Locale.getDefault();
        String currentLanguage = currentLocale.getLanguage();
        // Chinese is split by ISO3 country: CHN becomes "cn" and HKG becomes "hk". Other zh
        // countries keep "zh" and get the "_tw" file.
        if ("zh".equals(currentLanguage)) {
            if ("CHN".equals(currentLocale.getISO3Country())) {
                currentLanguage = "cn";
            } else if ("HKG".equals(currentLocale.getISO3Country())) {
                currentLanguage = "hk";
            }
        }
        Log.i(TAG, "language = " + currentLanguage);
        if (currentLanguage.equals("cn")) {
            fileNameBuilder.append("_cn");
        } else if (currentLanguage.equals("hk")) {
            fileNameBuilder.append("_hk");
        } else if (currentLanguage.equals("zh")) {
            fileNameBuilder.append("_tw");
        } else if (currentLanguage.equals("ug")) {
            fileNameBuilder.append("_cn");
        } else if (currentLanguage.equals("bo")) {
            fileNameBuilder.append("_cn");
        } else {
            // In the exp flavor only the listed codes add a suffix. Outside it, every other
            // language gets "_en".
            boolean isExpFlavor = EarthquakeInit.VERSION_EXP;
            if (isExpFlavor) {
                for (String languageCode : supportedLanguageCodes) {
                    if (languageCode.equals(currentLanguage)) {
                        fileNameBuilder.append("_").append(languageCode);
                    }
                }
            } else {
                fileNameBuilder.append("_en");
            }
        }
        // The "_old" marker always follows the language suffix, or follows the base name when no
        // suffix was added.
        appendOldVersionSuffix(fileNameBuilder);
    }

    private void appendOldVersionSuffix(StringBuilder fileNameBuilder) {
        BuildFlags buildFlags = BuildFlags.INSTANCE;
        if (buildFlags.useOldStatement()) {
            fileNameBuilder.append("_old");
        }
    }

    private String readAssetText(String fileName) {
        String responseText = "";
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open(fileName);
            // Sizes the buffer from available() and reads once. A read of zero or fewer bytes, or
            // any exception, leaves the result as the empty string.
            byte[] buffer = new byte[inputStream.available()];
            int readCount = inputStream.read(buffer);
            if (readCount > 0) {
                responseText = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "Can't open file: " + fileName);
        } finally {
            // Closes the stream on both the success and the failure path. A failed close is only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return responseText;
    }

    private void openStatementPage() {
        Intent intent = new Intent();
        intent.setAction("com.coloros.bootreg.activity.statementpage");
        intent.setPackage("com.coloros.bootreg");
        // The extra value 2 is passed to the receiving activity as its statement flag.
        intent.putExtra("statement_intent_flag", 2);
        IntentUtil.startActivitySafely(this, intent);
    }

    private boolean isAssetFileExists(String fileName) {
        boolean exists = false;
        if (TextUtils.isEmpty(fileName)){
            return false;
        }
        try {
            // Lists only the top level of the assets folder, so names inside subfolders are never
            // matched. A null or empty name, or a listing error, counts as not found.
            String[] fileNames = getResources().getAssets().list("");
            for (int i = 0; i < fileNames.length; i++) {
                if (fileName.equals(fileNames[i])) {
                    exists = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isAssertsFileExist,Exception");
        }
        return exists;
    }

    private void handleSpanClick(WeakReference<NatureDisasterStatementActivity> activityRef, URLSpan linkSpan, String htmlSource) {
        // The listener holds the activity only weakly, so a tap that arrives after the activity is
        // gone does nothing.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ClickFilter clickFilter = ClickFilter.INSTANCE;
        // Repeated taps inside ClickFilter's window are dropped, so one burst of taps does not
        // export or launch twice.
        if (clickFilter.isFastClick()) {
            LogUtil.logDebugTagged(TAG, "too fast");
            return;
        }
        String url = linkSpan.getURL();
        // The href value "flag_click_download" triggers the export. Any other non-https href opens
        // the external statement page.
        switch (url) {
            case "flag_click_download":
                exportStatementFile(htmlSource);
                FlexibleWindowUtils.overrideOpenAnimation(this);
                break;
            default:
                openStatementPage();
                break;
        }
    }

    private void loadStatementContent() {
        // The title comes from a resource ID, while the body is built from the asset chosen for
        // the current locale.
        titleText.setText(AppStrings.statementTitle);
        String statementFileName = buildPolicyFileName();
        String statementHtml = readAssetText(statementFileName);
        CharSequence statementText = htmlToClickableText(statementHtml);
        contentText.setText(statementText);
        // LinkMovementMethod is needed for taps on the spans in the content text to reach their
        // click handlers.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        if (statementText instanceof Spanned) {
            // With setAutoLinkMask set in onCreate, setText runs Linkify on the text, and Linkify
            // removes URLSpans that are already there.
            restoreUrlSpans((Spanned) statementText);
        }
    }

    private void restoreUrlSpans(Spanned source) {
        // Works on the text the TextView now holds rather than on the source, because setText may
        // have copied it into a new Spannable.
        CharSequence shownText = contentText.getText();
        if (!(shownText instanceof Spannable)) {
            return;
        }
        Spannable target = (Spannable) shownText;
        for (URLSpan span : source.getSpans(0, source.length(), URLSpan.class)) {
            // Only the "https" links keep their URLSpan; the others were given the clickable
            // replacement in htmlToClickableText.
            if (span.getURL().contains("https")) {
                // Copies each span back using the start, end and flags it had in the source text.
                target.setSpan(span, source.getSpanStart(span), source.getSpanEnd(span), source.getSpanFlags(span));
            }
        }
    }

    private void replaceSpanWithClickable(SpannableStringBuilder spannableBuilder, URLSpan linkSpan, String htmlSource) {
        int spanStart = spannableBuilder.getSpanStart(linkSpan);
        int spanEnd = spannableBuilder.getSpanEnd(linkSpan);
        int spanFlags = spannableBuilder.getSpanFlags(linkSpan);
        // The lambda captures a weak reference so that the span stored in the TextView does not
        // keep a strong hold on the activity.
        WeakReference<NatureDisasterStatementActivity> activityRef = new WeakReference<>(this);
        COUIClickableSpan replacementSpan = new COUIClickableSpan(this);
        replacementSpan.setStatusBarClickListener(() -> handleSpanClick(activityRef, linkSpan, htmlSource));
        // The URLSpan is not removed here. The new span is added over the same characters, with
        // the same flags.
        spannableBuilder.setSpan(replacementSpan, spanStart, spanEnd, spanFlags);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the close transition replaces the default one.
        FlexibleWindowUtils.overrideCloseAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ContentLayoutRes.activityStatement);
        // The status bar background is set only when the layout has a CoordinatorLayout root; the
        // immersive status bar call below always runs.
        CoordinatorLayout rootLayout = findViewById(ViewIdRes.coordinatorLayout);
        if (rootLayout != null) {
            int statusBarColor = COUIContextUtil.getAttrColor(this, themeres.AttrRes.statusBarColor);
            rootLayout.setStatusBarBackgroundColor(statusBarColor);
        }
        StatusBarUtil.applyImmersiveStatusBar(this);
        // The header is inflated without a parent; it joins the list later through addHeaderView.
        View headerView = getLayoutInflater().inflate(HeaderLayoutRes.statementHeader, null);
        titleText = headerView.findViewById(IdRes.title);
        contentText = headerView.findViewById(IdRes.content);
        // The auto-link mask has to be set before loadStatementContent, so that plain web
        // addresses become links and the URL spans are restored after Linkify runs.
        contentText.setAutoLinkMask(Linkify.WEB_URLS);
        contentText.setLinkTextColor(getColor(ColorRes.linkColor));
        contentText.setLinksClickable(true);
        COUIToolbar toolbar = findViewById(IdRes.toolbar);
        listView = findViewById(android.R.id.list);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Content loads only after both header TextViews are found and configured, because
        // loadStatementContent uses them right away.
        loadStatementContent();
        appBarLayout = findViewById(IdRes.appBarLayout);
        // The header is added as non-selectable, and the adapter is null, so the list shows only
        // the header.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(null);
        listView.setHeaderDividersEnabled(false);
        if (appBarLayout != null) {
            // Attach the scroll adjuster once the app bar has been laid out.
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener on its first call means only one ScrollMarginAdjuster
                    // is built, even though layout passes repeat.
                    NatureDisasterStatementActivity.this.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    new ScrollMarginAdjuster(NatureDisasterStatementActivity.this, NatureDisasterStatementActivity.this.appBarLayout, NatureDisasterStatementActivity.this.listView);
                }
            });
        }
        // This uses the toolbar passed to setSupportActionBar earlier. The home button it shows is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow closes this screen through finish, so the close animation applies to it as
        // well.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
