/*
 * Implements the uploader library's HTTP delegate using plain HttpURLConnection calls, with each
 * method opening its own connection and keeping no state between calls. checkUpload fetches a JSON
 * trace configuration with a GET and turns it into a UserTraceConfigDto through parseTraceConfig.
 * uploadCode sends an empty POST and reports only the status code. uploadFile streams a file as
 * the raw request body and returns the status code together with the response text. Failures are
 * caught and printed, not thrown.
 */
package app.tracelog

import android.util.Log
import app.device.util.LogManager
import app.device.util.TrackLogger
import com.oplus.log.uploader.IHttpDelegate
import com.oplus.log.uploader.ResponseWrapper
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import track2.SafeJsonObject

class TraceHttpDelegate : IHttpDelegate {

    /**
     * 通过 GET 请求获取上传配置
     **/
    override fun checkUpload(url: String): UserTraceConfigDto {
        TrackLogger.log(LogManager.getInstance(), "HLog", "checkUpload url:$url")

        // These are declared outside the try so the finally block can release them. data stays
        // empty when any step fails, and that empty text is still passed to parseTraceConfig.
        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        var data = ""
        try {
            val reqUrl = URL(url)
            connection = reqUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.setRequestProperty("Accept", "application/json")
            connection.connect()

            // Reading responseCode here already sends the request and waits for the status line.
            Log.d(
                "ysd",
                "executeByGET_code:" + connection.responseCode + ",message:" + connection.responseMessage
            )

            // For an error status, HttpURLConnection throws when inputStream is read, so control
            // goes to the catch and data stays empty.
            inputStream = connection.inputStream

            val buffer = StringBuilder()
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                buffer.append(line)
            }
            data = buffer.toString()
            try {
                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
            connection?.disconnect()
        }

        return parseTraceConfig(data)
    }

    /**
     * Copies eight fields from the JSON body into a new UserTraceConfigDto. force is read as an
     * int, and TraceLog later treats it as a flag only when it equals 1.
     */
    private fun parseTraceConfig(config:String): UserTraceConfigDto {
        TrackLogger.log(LogManager.getInstance(), "HLog", "parseUserTraceConfigDto:$config")
        val result = UserTraceConfigDto()
        val song = SafeJsonObject.parse(config)
        result.traceId = song.getLong("traceId")
        result.imei = song.getString("imei")
        result.beginTime = song.getLong("beginTime")
        result.endTime = song.getLong("endTime")
        result.force = song.getInt("force")
        result.tracePkg = song.getString("tracePkg")
        result.openId = song.getString("openId")
        result.registrationId = song.getString("registrationId")
        return result
    }

    /**
     * Sends a POST without writing a body and reports only the status code, without reading the
     * response body. A null result means an exception was thrown before a code was obtained.
     */
    override fun uploadCode(url: String): ResponseWrapper? {
        try {
            val reqUrl = URL(url)
            val connection = reqUrl.openConnection() as HttpURLConnection

            //发起http请求，并获取返回码
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.requestMethod = "POST"
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Charset", "UTF-8")
            connection.setRequestProperty("Accept", "application/json")
            try {
                connection.connect()
                return ResponseWrapper(connection.responseCode)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 上传日志文件
     **/
    override fun uploadFile(url: String, file: File): ResponseWrapper? {
        var dos: DataOutputStream? = null
        var fins: FileInputStream? = null
        var inputStream: InputStream? = null
        try {
            val reqUrl = URL(url)
            val connection = reqUrl.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.requestMethod = "POST"
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Charset", "UTF-8")
            connection.setRequestProperty(
                "Content-Type",
                "application/octet-stream"
            )
            connection.setRequestProperty("Accept", "application/json")
            // Opening outputStream commits the request headers, so every setRequestProperty call
            // above must come before this line.
            dos = DataOutputStream(connection.outputStream)
            fins = FileInputStream(file)
            //设置每次写入1024bytes
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            var length = 0
            //上传文件
            while (fins.read(buffer).also { length = it } != -1) {
                dos.write(buffer, 0, length)
            }
            dos.flush()

            //发起http请求，并获取返回码
            inputStream = connection.inputStream
            val result = StringBuilder()
            var line: String?
            val reader = BufferedReader(
                InputStreamReader(
                    inputStream
                )
            )
            while (reader.readLine().also { line = it } != null) {
                result.append(line)
            }
            val responseString = result.toString()
            return ResponseWrapper(connection.responseCode, responseString)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // Streams are closed in the order file, request body, response. Each one is null if
            // setup failed before it was opened.
            if (null != fins) {
                fins.close()
            }
            if (null != dos) {
                dos.close()
            }
            if (null != inputStream) {
                inputStream.close()
            }
        }
    }
}
