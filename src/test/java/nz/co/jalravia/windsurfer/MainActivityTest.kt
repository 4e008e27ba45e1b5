/*
 * Robolectric tests run MainActivity against a local JDK HttpServer that answers each request path
 * from the answers map. The init block starts the server on a free port and saves server, port and
 * eventId 12, so each started activity checks for updates at once. Helpers start the activity,
 * open the settings dialog and poll the main looper until a condition holds, because network work
 * runs off the main thread.
 */
package nz.co.jalravia.windsurfer

import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest
{
    private val answers = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)

    init
    {
        // A response length of 0 selects chunked encoding, so the body can be any size.
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(answers[it.requestURI.path]!!.toByteArray()) } }
        server.start()
        // commit writes synchronously, so the values are present before any activity reads them.
        preferences.edit().putString("server", "127.0.0.1").putString("port", "${server.address.port}").putInt("eventId", 12).commit()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun clickPositive() = dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun waitFor(done: () -> Boolean)
    {
        // The loop runs up to 200 rounds of a 50 ms looper idle plus a 20 ms sleep, about 14
        // seconds, before it fails.
        for (i in 1..200)
        {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
        fail()
    }

    private fun openSettings(): ViewGroup
    {
        start().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        // The androidx custom panel holds the view passed to setView, and its first child is the
        // vertical layout of settings fields.
        return dialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup
    }

    @Test
    fun settingsListEventsAndSaveValidInput()
    {
        answers["/events"] = """[{"eid":7,"name":"Regatta"},{"eid":12,"name":"Slalom"}]"""
        var fields = openSettings()
        val eventSpinner = fields.getChildAt(3) as Spinner
        // Because eventId 12 was saved, the fetched Slalom entry is expected to be preselected.
        waitFor { eventSpinner.isShown }
        assertEquals("Slalom (12)", eventSpinner.selectedItem)
        eventSpinner.setSelection(0)
        (fields.getChildAt(4) as Spinner).setSelection(2)
        // The server is stopped and the server text set again, so the reload fails, the spinner
        // hides and the chosen event id 7 stays for saving.
        server.stop(0)
        (fields.getChildAt(0) as EditText).setText("127.0.0.1")
        waitFor { !eventSpinner.isShown }
        clickPositive()

        // Reopening the dialog checks that the role and event id chosen before Save were kept.
        fields = openSettings()
        assertEquals("Spectator", (fields.getChildAt(4) as Spinner).selectedItem)
        waitFor { (fields.getChildAt(2) as TextView).text == "Could not load events (using event ID: 7)" }
        (fields.getChildAt(0) as EditText).setText(" ")
        clickPositive()
        assertTrue(dialog().isShowing)
    }

    @Test
    fun startOffersUpdateAndInstallsTheDownload()
    {
        // The download URL points back at this server's /apk path.
        answers["/version"] = """{"versionCode":2,"versionName":"1.1","url":"http://127.0.0.1:${server.address.port}/apk"}"""
        answers["/apk"] = "APK bytes"
        val activity = start()
        waitFor { ShadowDialog.getLatestDialog() != null }
        clickPositive()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
        assertEquals("APK bytes", File(activity.cacheDir, "update.apk").readText())

        // Invalid JSON makes checkForUpdate return Error, which shows a toast.
        answers["/version"] = "not JSON"
        start()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
    }
}
