/*
 * Measures how far the device clock is off from the NTP server named in the global settings, on a
 * background thread, and stores the result. onStartJob chooses between the success and failure
 * paths and then reschedules itself. requestOffset does one SNTP exchange over UDP, using
 * writeTimeStamp to stamp the 48-byte request and readTimeStamp and read32 to parse the reply.
 */
package com.oplus.earthquake.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.earthquake.data.EQConstants;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.BackgroundTaskUtils;
import com.oplus.sos.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Job 2020042214 (scheduled by EQWarningUtils.requireNtpSync): asks the device's NTP server
 * (the system setting ntp_server) for the time and stores how far the phone's clock is off
 * (ntp_sync_time_offset, ms to add), which the warning uses while automatic time is off. A
 * success resets the failure count (ntp_sync_failed_times) and schedules the next sync in a week;
 * a failure counts up and tries again the next day.
 */
public class NTPSyncJobService extends JobService {
    private static final String TAG = "EQWaring_NTPSyncJobService";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    /**
     * Byte offsets of 8-byte timestamps in the 48-byte packet; the transmit stamp occupies bytes
     * 40 to 47, the packet's end.
     */
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    /** Seconds from 1900 (NTP epoch) to 1970 (Unix epoch). */
    private static final long OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L;

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logInfoTagged(TAG, "onStartJob");
        Context context = getApplicationContext();
        // The network exchange runs off the main thread, so this task must end the job itself with
        // jobFinished.
        BackgroundTaskUtils.getInstance().runInBackground(() -> {
            PreferencesHelper.INSTANCE.init(context);
            String server = Settings.Global.getString(context.getContentResolver(), "ntp_server");
            // A missing or empty server setting takes the failure path and raises the failure
            // count just like a failed request.
            Long offset = TextUtils.isEmpty(server) ? null : requestOffset(server);
            if (offset != null) {
                PreferencesHelper.INSTANCE.putLong(EQConstants.KEY_NTP_SYNC_TIME_OFFSET, offset);
                PreferencesHelper.INSTANCE.putInt(EQConstants.KEY_NTP_SYNC_FAILED_TIMES, 0);
                LogUtil.logInfoTagged(TAG, "ntp offset = " + offset);
                EQWarningUtils.requireNtpSync(EQWarningUtils.REQUEST_AFTER_WEEK);
            } else {
                int failed = PreferencesHelper.INSTANCE.getInt(EQConstants.KEY_NTP_SYNC_FAILED_TIMES, 0) + 1;
                PreferencesHelper.INSTANCE.putInt(EQConstants.KEY_NTP_SYNC_FAILED_TIMES, failed);
                LogUtil.logWarnTagged(TAG, "ntp sync failed, times = " + failed);
                EQWarningUtils.requireNtpSync(EQWarningUtils.REQUEST_AFTER_DAY);
            }
            // Passes false because the job already scheduled its next run through requireNtpSync.
            jobFinished(params, false);
        });
        // Returning true keeps the job alive until the background task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.logInfoTagged(TAG, "onStopJob");
        // Returning true asks the scheduler to run the job again if it is stopped before
        // finishing.
        return true;
    }

    /**
     * One SNTP exchange (RFC 4330): the clock offset in ms, or null when the server gives no
     * usable answer within NTP_REQUEST_TIMEOUT.
     */
    private static Long requestOffset(String server) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(EQConstants.NTP_REQUEST_TIMEOUT);
            InetAddress address = InetAddress.getByName(server);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode sits in the low three bits and version in bits 3 to 5, so the byte is 3 | (3 <<
            // 3) = 27.
            buffer[0] = (byte) (NTP_MODE_CLIENT | (NTP_VERSION << 3));
            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            // The buffer is reused for the reply, so the sent transmit stamp is copied now; the
            // server echoes it in the originate field, checked below.
            byte[] sentStamp = Arrays.copyOfRange(buffer, TRANSMIT_TIME_OFFSET, NTP_PACKET_SIZE);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            // Since && binds tighter than ||, this rejects any reply that is not server (4) or
            // broadcast (5) mode, and any reply with stratum 0.
            if (mode != 4 && mode != 5 || stratum == 0) {
                LogUtil.logWarnTagged(TAG, "untrusted ntp answer, mode " + mode + ", stratum " + stratum);
                return null;
            }
            byte[] originateStamp = Arrays.copyOfRange(buffer, ORIGINATE_TIME_OFFSET, ORIGINATE_TIME_OFFSET + 8);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            if (!Arrays.equals(originateStamp, sentStamp)) {
                LogUtil.logWarnTagged(TAG, "ntp answer does not match the request");
                return null;
            }
            // Offset is ((T2 - T1) + (T3 - T4)) / 2: with request 1000, server receive 1600,
            // server transmit 1610 and response 1020, it gives (600 + 590) / 2 = 595 ms to add.
            return ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
        } catch (IOException | SecurityException e) {
            LogUtil.logWarnTagged(TAG, "ntp request failed: " + e);
            return null;
        }
    }

    private static long read32(byte[] buffer, int offset) {
        // Reads a big-endian unsigned 32-bit value; masking each byte into a long keeps a set top
        // bit from going negative.
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts units of 2^-32 s, so a fraction of 0x80000000 adds 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000L + (fraction * 1000L) / 0x100000000L;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // For time 1500 the seconds are 1 plus the epoch offset and the fraction is 500 * 2^32 /
        // 1000 = 0x80000000; the product fits easily in a long.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        // Writes big-endian, peeling the lowest byte into the last slot each pass.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
