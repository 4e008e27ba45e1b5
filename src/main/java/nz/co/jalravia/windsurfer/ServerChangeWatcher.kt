/*
 * Debounces edits to the watched text field. Each change cancels any pending job and launches
 * delayedFetchEvents in the activity's lifecycleScope, so events are fetched only once typing
 * pauses for half a second. Any pending work ends when the activity is destroyed.
 */
package nz.co.jalravia.windsurfer

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ServerChangeWatcher(
    private val activity: MainActivity,
    private val serverInput: EditText,
    private val portInput: EditText,
    private val eventLoadingText: TextView,
    private val eventSpinner: Spinner,
    private val events: Ref.ObjectRef<List<EventInfo>>,
    private val selectedEventId: Ref.IntRef
) : TextWatcher {
    /**
     * Holds the most recently launched fetch and is replaced on each edit, so only the newest job
     * can reach the fetch; cancelling a job while it is still in its delay stops it before the
     * fetch starts.
     */
    private var debounceJob: Job? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No-op
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // No-op
    }

    override fun afterTextChanged(s: Editable?) {
        // Cancel previous job if it exists
        debounceJob?.cancel()

        // Start a new debounce job
        debounceJob = activity.lifecycleScope.launch {
            delayedFetchEvents(
                serverInput,
                portInput,
                eventLoadingText,
                eventSpinner,
                activity,
                events, selectedEventId
            )
        }
    }

}
