/*
 * Builds a flat list of CalendarEvent objects from a reply whose data holds an "events" object
 * mapping each key to an array of event objects. The arrays are walked key by key, so list order
 * follows the key iteration order and then the position in each array.
 */
package app.api.response;

import android.util.Log;

import com.syvinix.civitas.calendario.CalendarEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsResponse extends BaseResponse {

    private List<CalendarEvent> events;
    private boolean failed = false;

    public EventsResponse(String responseString) throws JSONException {
        super(responseString);

        // On failure events stays null, so getEvents() returns null; hasEvents() allows for that.
        if (!isSuccess()) {
            failed = true;
            getErrorCode();
            Log.d("ERROR", "Error WS getEventos");
            return;
        }

        this.events = new ArrayList<>();

        JSONObject events = getData().getJSONObject("events");

        Iterator<String> keys = events.keys();
        String key;
        JSONArray eventsOnSameDay;
        CalendarEvent calendarEvent;

        JSONObject eventoJSONObject;

        while (keys.hasNext()) {
            key = keys.next();
            eventsOnSameDay = events.getJSONArray(key);

            for (int i = 0; i < eventsOnSameDay.length(); i++) {

                eventoJSONObject = eventsOnSameDay.getJSONObject(i);

                // An entry the CalendarEvent constructor rejects is logged and skipped. An element
                // that is not a JSON object fails at getJSONObject above and aborts the whole
                // constructor.
                try {
                    calendarEvent = new CalendarEvent(eventoJSONObject);
                    this.events.add(calendarEvent);
                }catch(JSONException exI){
                    Log.d("DEBUG", "JSONException WS_GetEventosResponse");
                    Log.d("DEBUG",eventoJSONObject.toString());
                }
            }
        }
    }

    public List<CalendarEvent> getEvents(){
        return events;
    }
    public boolean isFailed(){
        return failed;
    }
    public boolean hasEvents(){
        return (events != null && events.size() > 0);
    }

}
