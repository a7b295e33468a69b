/*
 * Turns a registration reply into a failed flag and a RegistrarUsuario.RegisterError.
 */
package app.api.response;

import com.syvinix.civitas.loginUsuario.RegistrarUsuario;

import org.json.JSONException;

public class RegisterResponse extends BaseResponse {
    private RegistrarUsuario.RegisterError error = RegistrarUsuario.RegisterError.NONE;
    private boolean failed = false;

    public RegisterResponse(String responseString) throws JSONException {
        super(responseString);

        // Success returns before the error code is read, so error stays NONE.
        if (!isSuccess()) {
            failed = true;
        }
        else{
            return;
        }

        // Codes 111, 112 and 113 map to ALREADY_REGISTERED, NO_VALIDACION_SENT and NO_REGISTRO.
        // Any other failure code leaves NONE, so isFailed() is the only sign of that failure.
        switch(getErrorCode()){
            case 111:
                setError(RegistrarUsuario.RegisterError.ALREADY_REGISTERED);
                break;
            case 112:
                setError(RegistrarUsuario.RegisterError.NO_VALIDACION_SENT);
                break;
            case 113:
                setError(RegistrarUsuario.RegisterError.NO_REGISTRO);
                break;
        }
    }

    private void setError(RegistrarUsuario.RegisterError error) {
        this.error = error;
    }

    public RegistrarUsuario.RegisterError getError(){
        return error;
    }
    public boolean isFailed(){
        return failed;
    }
}
