/*
 * Downloads the event list as a JSON array from the server's /events path on the IO dispatcher and
 * maps each element to an EventInfo holding its id and name.
 */
package nz.co.jalravia.windsurfer

import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

class EventFetcher
{
    suspend fun fetchEvents(host: String, port: Int): List<EventInfo> = withContext(Dispatchers.IO)
    {
        try
        {
            val array = JSONArray(URL("http://$host:$port/events").readText())
            List(array.length()) { array.getJSONObject(it).run { EventInfo(getInt("eid"), getString("name")) } }
        }
        catch (e: Exception)
        {
            // A network failure, bad JSON or a missing key all give an empty list, the same result
            // as a server that has no events.
            emptyList()
        }
    }
}

data class EventInfo(val eid: Int, val name: String)
