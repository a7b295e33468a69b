/*
 * Parses a batch of points of interest from the "POIs" array and uses the counts "d" and "f" to
 * decide whether more remain.
 */
package app.api.response;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.PuntoInteres;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoisResponse extends BaseResponse {

    private List<PuntoInteres> pois;
    private boolean failed = false;
    /**
     * Starts true, so more stays true on failure or when the counts cannot be read.
     */
    private boolean more = true;

    public PoisResponse(String responseString) throws JSONException {
        super(responseString);

        if (!isSuccess()) {
            failed = true;
            getErrorCode();
            setError(MainActivity.ErrorType.NONE);
            return;
        }

        this.pois = new ArrayList<>();
        JSONArray poisJSONArray;

        try {
            int loaded = getData().getInt("d");
            int total = getData().getInt("f");

            // For example, d=20 and f=45 keep more true, while d=45 and f=45 set it false.
            if (loaded >= total) {
                more = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This key is required: without it the constructor throws. Each entry must be an object
        // that PuntoInteres accepts.
        poisJSONArray = getData().getJSONArray("POIs");
        JSONObject poiJSONObject;

        for (int i = 0; i < poisJSONArray.length(); i++)
        {
            poiJSONObject = poisJSONArray.getJSONObject(i);

            pois.add(new PuntoInteres(poiJSONObject));
        }
    }

    private void setError(MainActivity.ErrorType error) {
    }

    public List<PuntoInteres> getPois(){
        return pois;
    }

    public boolean isFailed(){
        return failed;
    }

    public boolean isMore() {
        return more;
    }
}
