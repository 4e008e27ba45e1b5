/*
 * Records the position of the chosen role spinner row in selectedRoleIndex and shows the selected
 * row as 18sp black text when its view is a TextView.
 */
package nz.co.jalravia.windsurfer

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import kotlin.jvm.internal.Ref

class RoleItemSelectedListener(private val selectedRoleIndex: Ref.IntRef) : AdapterView.OnItemSelectedListener
{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
    {
        selectedRoleIndex.element = position
        val textView = view as? TextView
        textView?.textSize = 18f
        textView?.setTextColor(Color.BLACK)
    }

    override fun onNothingSelected(parent: AdapterView<*>?)
    {
    }
}
