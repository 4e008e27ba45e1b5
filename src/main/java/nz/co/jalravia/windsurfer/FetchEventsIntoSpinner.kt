/*
 * Fetches events from the given host and port into the shared events holder. If any arrive, it
 * fills the spinner with them and restores the saved event; if the list is empty, it hides the
 * spinner and reports the event ID still in use. The selection listener indexes the same list that
 * the adapter was built from, so spinner positions match list indices.
 */
package nz.co.jalravia.windsurfer

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal suspend fun fetchEventsIntoSpinner(
    events: Ref.ObjectRef<List<EventInfo>>,
    host: String,
    port: Int,
    activity: MainActivity,
    eventSpinner: Spinner,
    eventLoadingText: TextView,
    selectedEventId: Ref.IntRef
)
{
    events.element = EventFetcher().fetchEvents(host, port)

    if (events.element.isNotEmpty())
    {
        // Each label is the name followed by the ID, so an event named Regatta with eid 7 becomes
        // "Regatta (7)".
        val eventNames = events.element.map { "${it.name} (${it.eid})" }.toTypedArray()
        val eventAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, eventNames)
        eventAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        eventSpinner.adapter = eventAdapter

        // Find and select the previously selected event
        val currentIndex = events.element.indexOfFirst { it.eid == selectedEventId.element }
        // A result of -1 means the saved ID is not in the list, so the spinner stays on its
        // default item.
        if (currentIndex >= 0)
        {
            eventSpinner.setSelection(currentIndex)
        }

        eventSpinner.onItemSelectedListener = FetchEventsItemSelectedListener(selectedEventId, events)

        // Update UI
        eventLoadingText.text = ""
        eventSpinner.visibility = View.VISIBLE
    }
    else
    {
        // With an empty list the spinner is hidden, and the saved event ID is kept and shown.
        eventSpinner.visibility = View.GONE
        eventLoadingText.text = "Could not load events (using event ID: ${selectedEventId.element})"
    }
}
