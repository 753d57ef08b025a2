/*
 * A job that drains the same preference-stored upload queue as the survey receiver. It parses the
 * queued reports, calls addCommonUserAction for each, and posts each report synchronously on an IO
 * thread. An entry is removed from storage once the server answers with code 0. onStartJob returns
 * right after subscribing, so the uploads carry on after the job is reported finished.
 */
package com.brivitor.sdk.receiver

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivitor.sdk.entity.EarthquakeUpload
import com.brivitor.sdk.http.HttpClient
import com.brivitor.sdk.utils.PreferencesHelper
import com.brivitor.sdk.utils.Utils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Suppresses the API-level lint check for this JobService.
 */
@SuppressLint("NewApi")
class WarningTransferJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        // Preferences are set up before the queue and host reads and before HttpClient.instance is
        // first created.
        PreferencesHelper.init(this)
        val json = PreferencesHelper.getString("uploadJson", "")
        // Both a non-blank queue and a host are required, and isNullOrBlank also covers a null
        // result.
        if (!(json.isNullOrBlank() || PreferencesHelper.getString("host").isNullOrBlank())) {
            val gson = Gson()
            val type = object : TypeToken<MutableList<EarthquakeUpload>>() {}.type
            val list = gson.fromJson<MutableList<EarthquakeUpload>?>(json, type)
            if (list != null && list.size > 0) {
                Observable.create<EarthquakeUpload> { emitter ->
                    list.forEach {
                        emitter.onNext(it)
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(object : Consumer<EarthquakeUpload> {
                        override fun accept(it: EarthquakeUpload) {
                            try {
                                // This is called before the upload, so it runs on every attempt,
                                // including ones that fail and stay queued.
                                Utils.addCommonUserAction(this@WarningTransferJobService, it.countdown, it.intensity, it.trigger, it.distance, it.delay)
                                val call = HttpClient.instance.api()
                                    .autoUpload(
                                        it.type,
                                        it.eventId,
                                        it.countdown,
                                        it.intensity,
                                        it.result,
                                        it.trigger,
                                        it.distance,
                                        it.delay
                                    )
                                // Blocks the IO thread, and any failure throws into the catch, so
                                // the item stays queued for the next run.
                                val response = call.execute()
                                if (response.isSuccessful()) {
                                    val result = response.body()?.string()
                                    if (result != null) {
                                        val resultJson = JSONObject(result)
                                        val code = resultJson.getInt("code")
                                        // Only code 0 removes the entry, and any other code keeps
                                        // it queued.
                                        if (code == 0) {
                                            // 走到这里代表上传成功了
                                            val saveJson = PreferencesHelper.getString("uploadJson","")
                                            // Reading the stored queue again keeps the removals
                                            // made for earlier items in this run.
                                            val saveList = gson.fromJson<MutableList<EarthquakeUpload>>(saveJson, type)
                                            if (saveList.contains(it)) {
                                                // Removes only the first entry equal to the uploaded
                                                // item.
                                                saveList.remove(it)
                                                val saveData = gson.toJson(saveList)
                                                PreferencesHelper.putString("uploadJson",saveData)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    })
            }
        }
        // false tells the system no work is pending, even though the subscription may still be
        // uploading.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // true asks the system to reschedule the job if it is stopped early.
        return true
    }
}
