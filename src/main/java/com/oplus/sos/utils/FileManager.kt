/*
 * Writes text into the shared Documents folder and lets the user open it afterwards. An HTML
 * string is flattened to plain text, cleaned and handed to saveDocumentAsync. That method writes
 * through MediaStore on the IO dispatcher and passes the path, or null, back on the main thread to
 * DownloadResponseHandler. The handler shows a toast or a snackbar with an open action, depending
 * on isDownloadPolicyActive, which reads the object-wide downloadMode. Opening tries a
 * file-manager intent first and falls back to the system document picker.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.oplus.sos.utils.IntentUtil.startActivityWithToast
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.PrefStringRes
import satellite.AppContextHolder
import satellite.BuildFlags

object FileManager {

    @Throws(IOException::class)
    fun saveToDocuments(fileName: String, content: String): String? {
        return writeDocument(fileName, content)
    }

    fun openFile(activity: Activity, filePath: String) {
        openFileWithFallback(activity, filePath)
    }

    /**
     * Removes both the removable resource text and a fixed download-prompt phrase from the plain
     * text before saving; both replacements are case-sensitive.
     */
    fun saveHtmlAsText(txtfileName: String, htmlString: String, activity: AppCompatActivity, anchor: View) {
        val plain = SpannableString(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)).toString()
        val tailToRemove = activity.getString(PrefStringRes.removableText)
        val cleanedContent =
            plain
                .replace(tailToRemove, "", ignoreCase = false)
                .replace("点击下载", "", ignoreCase = false)
        saveDocumentAsync(txtfileName, cleanedContent, DownloadResponseHandler(activity, anchor))
    }

    fun saveHtmlAsTextWithMode(
        txtfileName: String,
        htmlString: String,
        activity: AppCompatActivity,
        anchor: View,
        mode: Int,
    ) {
        // downloadMode is set after the save is launched and stays set for later saves until this
        // method runs again.
        saveHtmlAsText(txtfileName, htmlString, activity, anchor)
        downloadMode = mode
    }

    /**
     * Holds the activity and the anchor weakly, so a pending background write does not keep a
     * closed screen alive.
     */
    private class DownloadResponseHandler(owner: AppCompatActivity, anchor: View) :
        Consumer<String?> {
        private val owner: WeakReference<AppCompatActivity> = WeakReference(owner)
        private val anchor: WeakReference<View> = WeakReference(anchor)

        override fun accept(filePath: String?) {
            val activity = owner.get()
            val targetAnchor = anchor.get()
            // A finishing, destroyed or collected activity, or a lost anchor, ends the callback
            // without showing any UI.
            if (activity == null || activity.isFinishing || activity.isDestroyed || targetAnchor == null) {
                LogUtil.logWarnTagged("FileManager", "DownloadPolicyCompleteResponse activity state invalid")
                return
            }

            if (filePath.isNullOrEmpty()) {
                Toast.makeText(activity, activity.getString(PrefStringRes.saveFailed), Toast.LENGTH_LONG).show()
                return
            }

            // While the policy is active, only a toast naming the Documents directory is shown,
            // with no open action.
            if (isDownloadPolicyActive()) {
                val template = activity.getString(PrefStringRes.savedToDirectory)
                val message = String.format(template, Environment.DIRECTORY_DOCUMENTS)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                return
            }

            SnackBarUtil.showSnackBarWithAction(
                targetAnchor,
                activity.getString(PrefStringRes.saveSuccess),
                activity.getString(PrefStringRes.openAction),
            ) { openFile(activity, filePath) }
        }
    }

    /**
     * Stays -1 until saveHtmlAsTextWithMode sets it; only the value 1 counts in
     * isDownloadPolicyActive.
     */
    private var downloadMode = -1

    /** 打开文件管理器并定位到文件所在目录。 */
    fun openInFileManager(activity: Activity, absoluteFilePath: String, finishCurrentActivity: Boolean): Boolean {
        val file = File(absoluteFilePath)
        val intent =
            Intent().apply {
                action = "oppo.filemanager.intent.action.BROWSER_FILE"
                putExtra("CurrentDir", file.parent)
            }
        return activity.startActivityWithToast(intent, finishCurrentActivity)
    }

    fun launchDocumentPicker(
        context: Context?,
        initialUri: Uri,
        finishCurrentActivity: Boolean = true,
    ) {
        val intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/plain"
                putExtra("android.provider.extra.INITIAL_URI", initialUri)
                // NEW_TASK lets the picker start from a non-activity context; a null context makes
                // the call do nothing.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        context?.let { it.startActivityWithToast(intent, finishCurrentActivity) }
    }

    fun saveDocumentAsync(fileName: String?, content: String?, onComplete: Consumer<String?>?) {
        // Empty input reports null to the callback right away on the calling thread, so the
        // failure toast appears without any IO.
        if (fileName.isNullOrEmpty() || content.isNullOrEmpty()) {
            onComplete?.accept(null)
            LogUtil.logErrorTagged("FileManager", "empty fileName or empty fileContent")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // runCatching catches an IOException or any other failure from the write, so a failed
            // write still reaches the callback, with null.
            val result = runCatching { saveToDocuments(fileName, content) }
            result.exceptionOrNull()?.let {
                LogUtil.logErrorTagged("FileManager", "writeContentToDocumentSync exception : $it")
            }
            val finalResult = result.getOrNull()
            withContext(Dispatchers.Main) { onComplete?.accept(finalResult) }
        }
    }

    @Throws(IOException::class)
    private fun writeDocument(fileName: String, content: String): String? {
        val context = AppContextHolder.get()
        val resolver: ContentResolver = context.contentResolver
        val external = MediaStore.Files.getContentUri("external_primary")
        val relativePath = Environment.DIRECTORY_DOCUMENTS
        val values =
            ContentValues().apply {
                put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath)
                // IS_PENDING=1 hides the entry from other apps while it is written; it is cleared
                // only after the content is flushed.
                put(MediaStore.Files.FileColumns.IS_PENDING, 1)
                put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName)
            }

        // A failed insert returns null, which the handler shows as a failed save.
        val uri = resolver.insert(external, values) ?: return null

        BufferedWriter(OutputStreamWriter(resolver.openOutputStream(uri, "w"))).use { writer ->
            writer.write(content)
            writer.flush()
        }

        values.run {
            clear()
            put(MediaStore.Files.FileColumns.IS_PENDING, 0)
            resolver.update(uri, this, null, null)
        }

        // The path is built from the public Documents directory and the requested name, not read
        // back from the inserted row.
        return Environment.getExternalStoragePublicDirectory(relativePath).absolutePath + File.separator + fileName
    }

    private fun openFileWithFallback(activity: Activity, filePath: String) {
        val opened = openInFileManager(activity, filePath, false)
        if (!opened) {
            val downloadsUri = Uri.fromFile(File(filePath))
            // Runs only when the file-manager intent could not be started, and asks for the
            // current activity to be finished.
            launchDocumentPicker(activity, downloadsUri, true)
        }
    }

    fun isDownloadPolicyActive(): Boolean {
        // All three must hold: the OS version check passes, the build flag does not block, and
        // downloadMode equals 1.
        return OsVersionUtils.isOplusOsVersionAtLeast31() &&
            !BuildFlags.isDownloadPolicyBlocked() &&
            1 == downloadMode
    }
}
