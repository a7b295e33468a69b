/*
 * Parses a reply whose data holds an array "f" into a list of Category objects, or marks the
 * response failed.
 */
package app.api.response;

import com.syvinix.civitas.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListResponse extends BaseResponse {
    private List<Category> items;
    private boolean failed = false;

    public ItemListResponse(String responseString) throws JSONException {
        super(responseString);

        // Failure leaves items null; hasItems() is the null-safe check.
        if (!isSuccess()) {
            failed = true;
            return;
        }

        items = new ArrayList<>();

        JSONArray lista = getData().getJSONArray("f");
        JSONObject itemJSONObject;

        // No entry is skipped. An element that is not an object, or one that Category rejects,
        // throws JSONException out of the constructor.
        for (int i = 0; i < lista.length(); i++)
        {
            itemJSONObject = lista.getJSONObject(i);
            items.add(new Category(itemJSONObject));
        }
    }

    public List<Category> getItems(){
        return items;
    }
    public boolean isFailed(){
        return failed;
    }
    public boolean hasItems(){
        return (items != null && items.size() > 0);
    }

}
