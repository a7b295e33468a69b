/*
 * Reads the result of an incident detail request: on success the integer status under "g" and the
 * resolution text under "r", and on failure a DetalleIncidencia.LoadError chosen from the error
 * code.
 */
package app.api.response;

import com.syvinix.civitas.detalleIncidencia.DetalleIncidencia;

import org.json.JSONException;

public class IncidentDetailResponse extends BaseResponse {
    private DetalleIncidencia.LoadError error = DetalleIncidencia.LoadError.NONE;
    private boolean failed = false;
    private String resolution = null;
    private int status;

    public IncidentDetailResponse(String responseString) throws JSONException {
        super(responseString);

        // On success error stays NONE. When failed, status stays 0 and resolution stays null.
        if (isSuccess()){
            // Both keys are required. A missing "r", or a missing or non-integer "g", throws
            // JSONException out of the constructor.
            status = getData().getInt("g");
            resolution = getData().getString("r");
            return;
        }
        else {
            failed = true;
            if (getErrorCode() == 5131){ //Con el codigo 5131 la incidencia no existe
                setError(DetalleIncidencia.LoadError.NO_EXIST);
            }
            else{
                // Every other failure code, not only network ones, is reported as NO_INTERNET.
                setError(DetalleIncidencia.LoadError.NO_INTERNET);
            }
        }
    }

    private void setError(DetalleIncidencia.LoadError error) {
        this.error = error;
    }

    public DetalleIncidencia.LoadError getError(){
        return error;
    }
    public String getResolution(){
        return resolution;
    }
    public int getStatus(){
        return status;
    }
    public boolean isFailed(){
        return failed;
    }
}
