/*
 * Compares the versionCode in a server's /version JSON with the installed one and downloads the
 * advertised APK into the cache directory. checkForUpdate turns every failure into an Error
 * result. download lets its I/O exceptions propagate to the caller. Both run on the IO dispatcher.
 */
package nz.co.jalravia.windsurfer

import android.content.Context
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class UpdateChecker(private val context: Context)
{
    suspend fun checkForUpdate(host: String, port: Int): UpdateCheckResult = withContext(Dispatchers.IO)
    {
        try
        {
            val json = JSONObject(URL("http://$host:$port/version").readText())
            val versionInfo = VersionInfo(json.getInt("versionCode"), json.getString("versionName"), json.getString("url"))
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            // Only a strictly greater code offers an update, e.g. server 2 against installed 1; an
            // equal or lower code gives NoUpdate.
            if (versionInfo.versionCode > versionCode) UpdateCheckResult.UpdateAvailable(versionInfo) else UpdateCheckResult.NoUpdate
        }
        catch (e: Exception)
        {
            UpdateCheckResult.Error(e.toString())
        }
    }

    suspend fun download(versionInfo: VersionInfo, progress: (Int) -> Unit): File = withContext(Dispatchers.IO)
    {
        val connection = URL(versionInfo.url).openConnection()
        // Every download overwrites the same update.apk.
        val file = File(context.cacheDir, "update.apk")
        connection.getInputStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                generateSequence { input.read(buffer).takeIf { it >= 0 } }.forEach {
                    output.write(buffer, 0, it)
                    // Progress is the percent of bytes written so far, e.g. 4096 of 8192 gives 50.
                    // contentLength is -1 when the size is unknown, and then no progress is
                    // reported.
                    if (connection.contentLength > 0) progress((file.length() * 100 / connection.contentLength).toInt())
                }
            }
        }
        file
    }
}

data class VersionInfo(val versionCode: Int, val versionName: String, val url: String)
