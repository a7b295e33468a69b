/*
 * Turns an activation reply string into a failed flag, an optional message and a
 * ValidarUsuario.ValidateError. The constructor reads the success flag, takes the message from
 * data on success, and then maps the error code whatever the outcome.
 */
package app.api.response;

import com.syvinix.civitas.loginUsuario.ValidarUsuario;

import org.json.JSONException;

public class ActivateUserResponse extends BaseResponse {
    private ValidarUsuario.ValidateError error = ValidarUsuario.ValidateError.NONE;
    private boolean failed = false;
    private String message;

    public ActivateUserResponse(String responseString) throws JSONException {
        super(responseString);

        if (isSuccess()) {
            // The "c" key is optional. Without it, or on failure, getMessage() returns null.
            if (getData().has("c")){
                setMessage(getData().getString("c"));
            }
        }
        else {
            failed = true;
        }
        applyErrorCode();
    }

    private void setError(ValidarUsuario.ValidateError error) {
        this.error = error;
    }
    private void setMessage(String text) {this.message = text;}

    /**
     * Resets the error to NONE first, so codes other than 131, 132 and 133 leave NONE. For
     * example, code 132 gives BAD_CODE.
     */
    private void applyErrorCode(){
        setError(ValidarUsuario.ValidateError.NONE);
        switch(getErrorCode()){
            case 131:
                setError(ValidarUsuario.ValidateError.NO_USER);
                break;
            case 132:
                setError(ValidarUsuario.ValidateError.BAD_CODE);
                break;
            case 133:
                setError(ValidarUsuario.ValidateError.NO_ACTIVABLE);
                break;
        }
    }

    public ValidarUsuario.ValidateError getError(){
        return error;
    }
    public String getMessage(){
        return message;
    }
    public boolean isFailed(){
        return failed;
    }
}
