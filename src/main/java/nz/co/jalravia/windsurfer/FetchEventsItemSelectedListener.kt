/*
 * Keeps selectedEventId equal to the eid of the spinner row the user picks, reading the shared
 * events list at callback time. It also shows the chosen row's view as 18sp black text when that
 * view is a TextView.
 */
package nz.co.jalravia.windsurfer

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FetchEventsItemSelectedListener(
    private val selectedEventId: Ref.IntRef,
    private val events: Ref.ObjectRef<List<EventInfo>>
) : AdapterView.OnItemSelectedListener
{
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long)
    {
        selectedEventId.element = events.element[position].eid
        val textView = view as? TextView
        textView?.textSize = 18f
        textView?.setTextColor(Color.BLACK)
    }

    override fun onNothingSelected(parent: AdapterView<*>?)
    {
    }
}
