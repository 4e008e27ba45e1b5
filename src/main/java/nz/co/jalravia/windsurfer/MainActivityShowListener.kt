/*
 * Hands the settings dialog's on-show work to MainActivity.showSettingsDialogOnShow, together with
 * the DialogInterface being shown. It passes every widget, the preference store and each saved
 * value captured when the listener was built. The plain strings, ints and the changed flag are
 * fixed at construction. The selectedRoleIndex and selectedEventId Ref holders are passed as they
 * are, so any writes made to them elsewhere are seen when the dialog appears.
 */
package nz.co.jalravia.windsurfer

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class MainActivityShowListener(
    private val dialog: AlertDialog,
    private val serverInput: EditText,
    private val portInput: EditText,
    private val activity: MainActivity,
    private val checkBox: CheckBox,
    private val roles: Array<String>,
    private val selectedRoleIndex: Ref.IntRef,
    private val usernameInput: EditText,
    private val passwordInput: EditText,
    private val preferences: SharedPreferences,
    private val host: String,
    private val port: String,
    private val role: String,
    private val savedRoleIndex: Int,
    private val selectedEventId: Ref.IntRef,
    private val savedEventId: Int,
    private val eventName: String,
    private val changed: Boolean
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        MainActivity.showSettingsDialogOnShow(
            dialog, serverInput,
            portInput, activity,
            checkBox, roles,
            selectedRoleIndex,
            usernameInput,
            passwordInput,
            preferences,
            host, port, role,
            savedRoleIndex,
            selectedEventId,
            savedEventId, eventName, changed, di
        )
    }
}
