/*
 * Turns a reply to a user validation request into a failed flag and a ValidarUsuario.ValidateError
 * mapped from the error code.
 */
package app.api.response;

import com.syvinix.civitas.loginUsuario.ValidarUsuario;

import org.json.JSONException;

public class ValidateUserResponse extends BaseResponse {
    private ValidarUsuario.ValidateError error = ValidarUsuario.ValidateError.NONE;
    private boolean failed = false;

    public ValidateUserResponse(String responseString) throws JSONException {
        super(responseString);

        if (isSuccess()) {
            setError(ValidarUsuario.ValidateError.NONE);
        }
        else {
            failed = true;
        }
        // Runs on both paths, and the error it sets depends only on the code, not on success.
        applyErrorCode();
    }

    private void setError(ValidarUsuario.ValidateError error) {
        this.error = error;
    }

    /**
     * Resets to NONE, so only 141, 142 and 143 set a value. For example, 143 gives
     * BLOCKED_CODE_SEND and 140 leaves NONE.
     */
    private void applyErrorCode(){
        setError(ValidarUsuario.ValidateError.NONE);
        switch(getErrorCode()){
            case 141:
                setError(ValidarUsuario.ValidateError.NO_USER);
                break;
            case 142:
                setError(ValidarUsuario.ValidateError.NO_CODE_TO_MAIL);
                break;
            case 143:
                setError(ValidarUsuario.ValidateError.BLOCKED_CODE_SEND);
                break;
        }
    }

    public ValidarUsuario.ValidateError getError(){
        return error;
    }
    public boolean isFailed(){
        return failed;
    }
}
