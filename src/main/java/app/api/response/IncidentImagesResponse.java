package app.api.response;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;

import java.util.List;

import org.json.JSONException;

public class IncidentImagesResponse extends BaseResponse {
    private NuevaIncidencia.ErrorType error = NuevaIncidencia.ErrorType.NONE;
    private boolean failed = false;
    private Incident incident;
    private SparseArray<Integer> imageOrder;
    private List<String> names;

    /**
     * incident is only built on success. addImages() and assignVideoPaths() dereference it, so
     * call them only when isFailed() is false.
     */
    public IncidentImagesResponse(String responseString) throws JSONException {
        super(responseString);

        if (isSuccess()) {
            incident = new Incident(getData().getJSONObject("e"));
        } else {
            failed = true;
            switch (getErrorCode()) {
                case 211:
                    setError(NuevaIncidencia.ErrorType.NO_SAVE);
                    break;
                case 212:
                    setError(NuevaIncidencia.ErrorType.NO_IMG_SAVE);
                    break;
            }
        }
    }
    private void setError(NuevaIncidencia.ErrorType error) {
        this.error = error;
    }

    /**
     * Works on slots 0 to 3 and changes the caller's array in place, then keeps it. Each empty
     * slot pulls the later slots down by one and the last slot is emptied, until no gap is left.
     * For example, {0:1, 1:null, 2:null, 3:1} becomes {0:1, 1:1}.
     */
    public void setImageOrder(SparseArray<Integer> array) {
        // Desplaza hacia abajo las posiciones siguientes a cada hueco vacio
        int end = 4;
        for (int i = 0; i < end; i ++)
        {
            if (array.get(i) == null)
            {
                for (int n = i + 1; n < end; n++){
                    array.put(n - 1, array.get(n));
                }
                array.remove(--end);
                i--;
            }
        }
        this.imageOrder = array;
    }

    /**
     * Item i of the list is stored at position i + 1, so image positions are 1-based.
     */
    public void addImages(List<Bitmap> images)
    {
        for (int i = 0; i < images.size(); i++){
            incident.putImage(i + 1, images.get(i));
        }
    }

    /**
     * setImageOrder() must run first. For each slot whose order value is 1, this takes the next
     * non-null name from keys 1 to 4 and stores it at position slot + 1. Because n carries over
     * between slots, each uploaded name is used at most once.
     */
    public void assignVideoPaths(SparseArray<String> videoPaths){

        int n = 0;
        for (int i = 0; i < 4; i++){
            if (imageOrder.get(i) != null && imageOrder.get(i) == 1){

                boolean end = false;

                while (n < 4 && !end){
                    n ++;
                    if (videoPaths.get(n) != null){
                        incident.putImageUrl(i + 1, videoPaths.get(n));
                        end = true;
                    }
                }
            }
        }
    }

    public void setNames(List<String> names)
    {
        this.names = names;
    }

    public NuevaIncidencia.ErrorType getError(){
        return error;
    }
    public Incident getIncident(){  return incident;  }
    public List<String> getNames(){ return names;     }
    public boolean isFailed(){
        return failed;
    }
}
