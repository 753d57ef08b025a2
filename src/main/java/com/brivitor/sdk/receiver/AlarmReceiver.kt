/*
 * Handles the survey broadcast in two parts. First it retries any upload reports queued as JSON in
 * preferences, then it shows the survey for the entity carried in the intent. Queued reports are
 * emitted in order on IO threads, and each one is posted synchronously. An entry is removed from
 * the stored queue only when the server replies with code 0. The uploads run asynchronously, so
 * the survey is shown without waiting for them, and any other action is only logged.
 */
package com.brivitor.sdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivitor.sdk.common.QuakeManager
import com.brivitor.sdk.entity.EarthquakeEntity
import com.brivitor.sdk.entity.EarthquakeUpload
import com.brivitor.sdk.http.HttpClient
import com.brivitor.sdk.utils.Logger
import com.brivitor.sdk.utils.PreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.brivitor.survey" -> {
                // Preferences are set up before any read here and before HttpClient.instance is
                // first reached, because that reads host when it is created.
                PreferencesHelper.init(context!!)
                val json = PreferencesHelper.getString("uploadJson", "")
                Logger.d("AlarmReceiver : 收到地震上传信息：$json")
                // Uploads are tried only when both a queue and a host exist, since HttpClient
                // takes its base URL from host.
                if (!(json.isBlank() || PreferencesHelper.getString("host").isBlank())) {
                    val gson = Gson()
                    // TypeToken keeps the generic list type, so Gson builds EarthquakeUpload items
                    // instead of maps.
                    val type = object : TypeToken<MutableList<EarthquakeUpload>>() {}.type
                    val list = gson.fromJson<MutableList<EarthquakeUpload>?>(json, type)
                    if (list != null && list.size > 0) {
                        // Items are emitted one by one, and the subscriber runs on an IO thread,
                        // so the blocking execute() below stays off the caller's thread.
                        Observable.create<EarthquakeUpload> { emitter ->
                            list.forEach {
                                emitter.onNext(it)
                            }
                        }.subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(object : Consumer<EarthquakeUpload> {
                                override fun accept(it: EarthquakeUpload) {
                                    try {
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
                                        // This is a synchronous call, and a network error throws
                                        // into the catch, which leaves the item queued for a later
                                        // attempt.
                                        val response = call.execute()
                                        if (response.isSuccessful()) {
                                            val result = response.body()?.string()
                                            if (result != null) {
                                                val resultJson = JSONObject(result)
                                                // getInt throws if the reply has no integer code,
                                                // and that also leaves the item queued.
                                                val code = resultJson.getInt("code")
                                                if (code == 0) {
                                                    // 走到这里代表上传成功了
                                                    val saveJson = PreferencesHelper.getString("uploadJson","")
                                                    // The queue is read again instead of reusing list,
                                                    // so removals made for earlier items in this run are
                                                    // kept. Matching relies on EarthquakeUpload's
                                                    // equals, and remove drops only the first equal
                                                    // entry, so duplicate entries each need their own
                                                    // success.
                                                    val saveList = gson.fromJson<MutableList<EarthquakeUpload>>(saveJson, type)
                                                    if (saveList.contains(it)) {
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
                // This runs whatever the upload outcome. The intent and its "bundle" extra must
                // both be present or this throws, while a missing entity is passed on as null.
                val bundle = intent!!.getBundleExtra("bundle")!!
                val entity =
                    bundle.getParcelable<EarthquakeEntity>("entity")
                QuakeManager.showSurvey(entity)
            }
            else -> {
                // Unknown or null actions are only logged.
                Logger.d("------------" + intent?.action)
            }
        }
    }
}
