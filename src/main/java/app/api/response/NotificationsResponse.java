/*
 * Parses the notification history under data key "h" into PointOfInterest objects, kept in array
 * order.
 */
package app.api.response;

import android.util.Log;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsResponse extends BaseResponse {

    private List<PointOfInterest> notifications;
    private boolean failed = false;

    public NotificationsResponse(String responseString) throws JSONException {
        super(responseString);

        // On failure the list stays null and getNotifications() returns null, so check isFailed()
        // first.
        if (!isSuccess()) {
            failed = true;
            getErrorCode();
            setError(MainActivity.ErrorType.NONE);
            return;
        }

        // A successful reply with an empty "h" array yields an empty, non-null list.
        this.notifications = new ArrayList<>();
        JSONArray historicoNotificaciones = getData().getJSONArray("h");
        JSONObject notificacionJSONObject;

        for (int i = 0; i < historicoNotificaciones.length(); i++)
        {
            notificacionJSONObject = historicoNotificaciones.getJSONObject(i);
            // An entry PointOfInterest rejects is logged with its JSON and dropped, so the list
            // can be shorter than the array. An element that is not an object still throws from
            // getJSONObject above and ends the constructor.
            try {
                notifications.add(new PointOfInterest(notificacionJSONObject));
            }catch(JSONException exI){
                Log.d("DEBUG", "JSONException WS_GetNotificationsResponse");
                Log.d("DEBUG",notificacionJSONObject.toString());
            }
        }
    }

    private void setError(MainActivity.ErrorType error) {
    }

    public List<PointOfInterest> getNotifications(){
        return notifications;
    }

    public boolean isFailed(){
        return failed;
    }
}
