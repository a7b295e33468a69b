/*
 * Converts the "POICategories" array of a reply into PoiCategory objects in array order, or marks
 * the response failed.
 */
package app.api.response;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.PoiCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiCategoriesResponse extends BaseResponse {

    private List<PoiCategory> poiCategories;
    private boolean failed = false;

    public PoiCategoriesResponse(String responseString) throws JSONException {
        super(responseString);

        // Failure leaves poiCategories null, and getPoiCategories() then returns null.
        if (!isSuccess()) {
            failed = true;
            getErrorCode();
            setError(MainActivity.ErrorType.NONE);
            return;
        }

        this.poiCategories = new ArrayList<>();

        JSONArray poisJSONArray = getData().getJSONArray("POICategories");
        JSONObject poiJSONObject;

        // Unlike the notification list, no entry is skipped. Any element that is not an object, or
        // that PoiCategory rejects, throws JSONException out of the constructor.
        for (int i = 0; i < poisJSONArray.length(); i++)
        {
            poiJSONObject = poisJSONArray.getJSONObject(i);

            poiCategories.add(new PoiCategory(poiJSONObject));
        }
    }

    private void setError(MainActivity.ErrorType error) {
    }

    public List<PoiCategory> getPoiCategories(){
        return poiCategories;
    }

    public boolean isFailed(){
        return failed;
    }
}
