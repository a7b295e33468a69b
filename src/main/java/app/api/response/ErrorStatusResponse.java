package app.api.response;

import com.syvinix.civitas.MainActivity;

import org.json.JSONException;

/**
 * Respuesta de un controlador que solo devuelve No Error / Error.
 * El error sera NONE salvo que el codigo de error recibido sea 231,
 * en cuyo caso sera NO_EXIST.
 */

public class ErrorStatusResponse extends BaseResponse {
    private MainActivity.ErrorType error = MainActivity.ErrorType.NONE;
    private boolean failed = false;

    /**
     * Only a failed response can carry NO_EXIST, and only with code 231. Any other failure code
     * leaves the error at NONE, so callers must check isFailed() as well.
     */
    public ErrorStatusResponse(String responseString) throws JSONException {
        super(responseString);
        if (!isSuccess()) {
            failed = true;
        } else {
            setError(MainActivity.ErrorType.NONE);
            return;
        }
        if (getErrorCode() == 231) {
            setError(MainActivity.ErrorType.NO_EXIST);
        }
    }

    private void setError(MainActivity.ErrorType error) {
        this.error = error;
    }

    public MainActivity.ErrorType getError(){
        return error;
    }

    public boolean isFailed(){
        return failed;
    }
}
