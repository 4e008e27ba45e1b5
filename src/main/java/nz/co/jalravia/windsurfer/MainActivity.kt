/*
 * Shows a single Settings button, checks for an app update at launch once a server is saved, and
 * builds the settings dialog. The settings live in the private "settings" SharedPreferences:
 * server, port, role, username and password as strings, plus an int eventId. onCreate reads them
 * and the dialog's Save handler writes them. An update goes from UpdateChecker.checkForUpdate to a
 * Download prompt, then to download, and ends with an ACTION_VIEW intent on a FileProvider URI.
 * The dialog keeps its changing choices in Ref boxes, so listeners and the companion helpers can
 * share them with the Save handler.
 */
package nz.co.jalravia.windsurfer

import android.content.*
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.*
import androidx.appcompat.app.*
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The whole content view is this one button, so the tests find it as the only child of
        // android.R.id.content.
        setContentView(Button(this).apply { text = "Settings"; setOnClickListener { showSettingsDialog() } })
        val preferences = getSharedPreferences("settings", MODE_PRIVATE)
        val host = preferences.getString("server", "")!!
        if (host.isNotBlank())
        {
            // The port is stored as a string, and toInt throws if it is empty or not numeric. Save
            // only stores a server together with a port that parses as Int, so values written
            // there are safe to convert here.
            lifecycleScope.launch { checkForUpdate(host, preferences.getString("port", "")!!.toInt()) }
        }
    }

    private suspend fun checkForUpdate(host: String, port: Int)
    {
        val updateChecker = UpdateChecker(this)
        // The when is exhaustive over the three result kinds: Error shows the exception text as a
        // long toast, and NoUpdate does nothing.
        when (val result = updateChecker.checkForUpdate(host, port))
        {
            is UpdateCheckResult.UpdateAvailable -> AlertDialog.Builder(this).setMessage("Version ${result.versionInfo.versionName} is available")
                .setPositiveButton("Download") { _, _ -> lifecycleScope.launch { installUpdate(updateChecker, result.versionInfo) } }
                .setNegativeButton("Later", null).show()
            is UpdateCheckResult.Error -> Toast.makeText(this, result.message, Toast.LENGTH_LONG).show()
            UpdateCheckResult.NoUpdate -> Unit
        }
    }

    private suspend fun installUpdate(updateChecker: UpdateChecker, versionInfo: VersionInfo)
    {
        try
        {
            // download returns cacheDir/update.apk. The authority "$packageName.files" must match
            // a FileProvider configured for that directory, otherwise getUriForFile throws and the
            // catch below handles it.
            val uri = FileProvider.getUriForFile(this, "$packageName.files", updateChecker.download(versionInfo, DownloadProgressCallback))
            // FLAG_GRANT_READ_URI_PERMISSION lets the activity that handles the intent read the
            // content URI, because the file sits in private cache storage.
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
        catch (e: Exception)
        {
            // Download I/O errors, a URI failure or an ActivityNotFoundException from
            // startActivity all end here as a toast with the exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    private fun showSettingsDialog()
    {
        val preferences = getSharedPreferences("settings", MODE_PRIVATE)
        val host = preferences.getString("server", "")!!
        val port = preferences.getString("port", "")!!
        val role = preferences.getString("role", "")!!
        val roles = arrayOf("Competitor", "Official", "Spectator")
        // indexOf returns -1 for an empty or unknown saved role, so maxOf falls back to index 0,
        // Competitor.
        val savedRoleIndex = maxOf(roles.indexOf(role), 0)
        // These Ref boxes are handed to listeners and read back on Save, so a choice made in a
        // listener reaches the saved preferences.
        val selectedRoleIndex = Ref.IntRef().apply { element = savedRoleIndex }
        // The saved event id defaults to 0 when none has been stored yet.
        val selectedEventId = Ref.IntRef().apply { element = preferences.getInt("eventId", 0) }
        val events = Ref.ObjectRef<List<EventInfo>>().apply { element = emptyList() }

        val serverInput = EditText(this).apply { hint = "Server" }
        // The port text is set before the watcher is attached, so it triggers nothing; only the
        // later server setText starts a load.
        val portInput = EditText(this).apply { hint = "Port"; inputType = InputType.TYPE_CLASS_NUMBER; setText(port) }
        val eventLoadingText = TextView(this)
        val eventSpinner = Spinner(this).apply { visibility = Spinner.GONE }
        val roleSpinner = Spinner(this).apply { adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, roles); setSelection(savedRoleIndex) }
        roleSpinner.onItemSelectedListener = RoleItemSelectedListener(selectedRoleIndex)
        val usernameInput = EditText(this).apply { hint = "Username"; setText(preferences.getString("username", "")) }
        val passwordInput = EditText(this).apply { hint = "Password"; setText(preferences.getString("password", "")) }
        passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
        val checkBox = CheckBox(this).apply { text = "Show password" }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The tests index the fields by child position in this order (server 0, event text 2,
        // event spinner 3, role 4), so reordering this list breaks them.
        listOf(serverInput, portInput, eventLoadingText, eventSpinner, roleSpinner, usernameInput, passwordInput, checkBox).forEach(layout::addView)

        val serverChangeWatcher = ServerChangeWatcher(this, serverInput, portInput, eventLoadingText, eventSpinner, events, selectedEventId)
        serverInput.addTextChangedListener(serverChangeWatcher)
        portInput.addTextChangedListener(serverChangeWatcher)
        // Set after the watcher, so that it loads the events
        serverInput.setText(host)
        // Save starts with a null listener. showSettingsDialogOnShow puts a validating handler on
        // the positive button, and getButton returns that button only once the dialog has been
        // shown.
        val dialog = AlertDialog.Builder(this).setTitle("Settings").setView(layout)
            .setPositiveButton("Save", null).setNegativeButton("Cancel", null).create()
        dialog.setOnShowListener(MainActivityShowListener(dialog, serverInput, portInput, this, checkBox, roles, selectedRoleIndex,
            usernameInput, passwordInput, preferences, host, port, role, savedRoleIndex, selectedEventId, selectedEventId.element, role, false))
        dialog.show()
    }

    companion object
    {
        suspend fun showSettingsDialogFetchEvents(serverInput: EditText, portInput: EditText, eventLoadingText: TextView,
            eventSpinner: Spinner, activity: MainActivity, events: Ref.ObjectRef<List<EventInfo>>, selectedEventId: Ref.IntRef)
        {
            // A blank server or a port that is not an integer stops here, before any request, and
            // the status text prompts for input instead.
            val port = "${portInput.text}".toIntOrNull()
            if (serverInput.text.isBlank() || port == null)
            {
                eventLoadingText.text = "Enter a server and port"
                return
            }
            eventLoadingText.text = "Loading events..."
            fetchEventsIntoSpinner(events, "${serverInput.text}", port, activity, eventSpinner, eventLoadingText, selectedEventId)
        }

        fun showSettingsDialogOnShow(dialog: AlertDialog, serverInput: EditText, portInput: EditText, activity: MainActivity,
            checkBox: CheckBox, roles: Array<String>, selectedRoleIndex: Ref.IntRef, usernameInput: EditText,
            passwordInput: EditText, preferences: SharedPreferences, host: String, port: String, role: String,
            savedRoleIndex: Int, selectedEventId: Ref.IntRef, savedEventId: Int, eventName: String, changed: Boolean, di: DialogInterface)
        {
            // A null transformation shows the password as plain text, and
            // PasswordTransformationMethod masks it again.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                passwordInput.transformationMethod = if (isChecked) null else PasswordTransformationMethod.getInstance()
            }
            // This handler replaces the button's default dismissing behaviour, so invalid input
            // keeps the dialog open. The server is checked first, so each click marks at most one
            // field with an error.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (serverInput.text.isBlank())
                {
                    serverInput.error = "Enter a server"
                }
                else if ("${portInput.text}".toIntOrNull() == null)
                {
                    portInput.error = "Enter a port"
                }
                else
                {
                    // All six values go into one editor; the role comes from the shared index and
                    // eventId from the shared box. apply writes to disk asynchronously.
                    preferences.edit().putString("server", "${serverInput.text}").putString("port", "${portInput.text}")
                        .putString("role", roles[selectedRoleIndex.element]).putInt("eventId", selectedEventId.element)
                        .putString("username", "${usernameInput.text}").putString("password", "${passwordInput.text}").apply()
                    di.dismiss()
                }
            }
        }
    }
}
