/*
 * Waits half a second and then passes the settings dialog's inputs, event widgets and shared event
 * holders to MainActivity.showSettingsDialogFetchEvents; ServerChangeWatcher launches it and
 * cancels it on every new edit.
 */
package nz.co.jalravia.windsurfer

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun delayedFetchEvents(
    serverInput: EditText,
    portInput: EditText,
    eventLoadingText: TextView,
    eventSpinner: Spinner,
    activity: MainActivity,
    events: Ref.ObjectRef<List<EventInfo>>,
    selectedEventId: Ref.IntRef
) {
    delay(500)
    MainActivity.showSettingsDialogFetchEvents(
        serverInput,
        portInput,
        eventLoadingText,
        eventSpinner,
        activity,
        events,
        selectedEventId
    )
}
