/*
 * Reports whether creating an incident succeeded and, on failure, maps the error code to a
 * NuevaIncidencia.ErrorType.
 */
package app.api.response;

import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;

import org.json.JSONException;

public class NewIncidentResponse extends BaseResponse {
    private NuevaIncidencia.ErrorType error = NuevaIncidencia.ErrorType.NONE;
    private boolean failed = false;

    public NewIncidentResponse(String responseString) throws JSONException {
        super(responseString);
        // Success returns before the code is read, which keeps error at NONE. A failure with a
        // code other than 211 or 212 also keeps NONE, so callers need isFailed() to tell the two
        // apart.
        if (!isSuccess()) {
            failed = true;
        } else {
            return;
        }
        switch (getErrorCode()) {
            case 211:
                setError(NuevaIncidencia.ErrorType.NO_SAVE);
                break;
            case 212:
                setError(NuevaIncidencia.ErrorType.NO_IMG_SAVE);
                break;
        }
    }

    private void setError(NuevaIncidencia.ErrorType error) {
        this.error = error;
    }

    public NuevaIncidencia.ErrorType getError(){
        return error;
    }
    public boolean isFailed(){
        return failed;
    }
}
