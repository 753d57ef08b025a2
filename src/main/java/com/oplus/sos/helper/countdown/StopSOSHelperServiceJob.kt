/*
 * Schedules a one-off JobScheduler job that runs this JobService about four hours later. The
 * service reinitialises the location request through LocationManagerHelper and then finishes at
 * once. scheduleJob and cancelJob share the JobScheduler kept in the companion. cancelJob cancels
 * only after finding the job among pending ones by its fixed id. The job is not persisted, so it
 * does not survive a reboot.
 */
package com.oplus.sos.helper.countdown

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.oplus.sos.data.LocationManagerHelper
import com.oplus.sos.utils.LogUtil
import satellite.AppContextHolder

class StopSOSHelperServiceJob : JobService() {

    companion object {
        /**
         * Fixed id, so scheduling again replaces any pending instance instead of adding a second
         * one.
         */
        private const val JOB_SERVICE_ID: Int = 2022110310
        private var installer: JobScheduler? = null

        @JvmStatic
        fun cancelJob() {
            LogUtil.logErrorTagged("StopSOSHelperServiceJob", "JobCancel")
            // installer is looked up here when scheduleJob has not set it in this process.
            if (installer == null) {
                installer =
                    AppContextHolder.get().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            }
            // If the list is null or holds no job with this id, nothing is cancelled.
            val allPendingJobs: MutableList<JobInfo>? = installer?.allPendingJobs
            if (allPendingJobs != null) {
                val iterator: Iterator<JobInfo> = allPendingJobs.iterator()
                while (true) {
                    if (iterator.hasNext()) {
                        val next: JobInfo = iterator.next()
                        if (next.id == JOB_SERVICE_ID) {
                            installer?.cancel(JOB_SERVICE_ID)
                            break
                        }
                    } else {
                        break
                    }
                }
            }
        }

        @JvmStatic
        fun startJob() {
            scheduleJob()
        }

        fun scheduleJob(interval: Long = 4 * 60 * 60 * 1000L) {
            LogUtil.logErrorTagged("StopSOSHelperServiceJob", "JobStart: duration = $interval seconds")
            installer =
                AppContextHolder.get().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val className = StopSOSHelperServiceJob::class.java
            val componentName = ComponentName(AppContextHolder.get(), className)
            val builder = JobInfo.Builder(JOB_SERVICE_ID, componentName)
            // The job runs no sooner than 14,400,000 ms (four hours) and no later than 15,000,000
            // ms, which adds ten minutes.
            builder.setMinimumLatency(4 * 60 * 60 * 1000L)
                .setOverrideDeadline(4 * 60 * 60 * 1000L + 10 * 60 * 1000L)
                .setPersisted(false)
            installer?.schedule(builder.build())
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        LogUtil.logErrorTagged("StopSOSHelperServiceJob", "JobServiceOnStart")
        LocationManagerHelper.initLocationRequest(AppContextHolder.get())
        // The work is synchronous, so the job is marked finished without reschedule, and false
        // says nothing is left running.
        this.jobFinished(params, false)
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        LogUtil.logErrorTagged("StopSOSHelperServiceJob", "JobServiceOnStop")
        // Returning false asks the system not to retry a job it stopped early.
        return false
    }
}
