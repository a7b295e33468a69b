/*
 * Turns a login reply into a failed flag, an optional message from data key "c" and a
 * LoginUsuario.LoginError. The error code is mapped after the success check on both paths, so the
 * error depends only on that code.
 */
package app.api.response;

import com.syvinix.civitas.loginUsuario.LoginUsuario;

import org.json.JSONException;

public class LoginResponse extends BaseResponse {
    private LoginUsuario.LoginError loginError = LoginUsuario.LoginError.NONE;
    private boolean failed = false;
    private String message;


    public LoginResponse(String responseString) throws JSONException {
        super(responseString);

        // Failure or a missing "c" leaves message null.
        if (!isSuccess()) {
            failed = true;
        }
        else{
            if (getData().has("c")){
                setMessage(getData().getString("c"));
            }
        }
        applyErrorCode();
    }

    private void setLoginError(LoginUsuario.LoginError error) {
        this.loginError = error;
    }

    private void setMessage(String text) {this.message = text;}

    /**
     * Starts from NONE, so only 121, 122 and 123 change it. For example, 122 yields BAD_PASS and
     * 124 stays NONE.
     */
    private void applyErrorCode(){
        setLoginError(LoginUsuario.LoginError.NONE);
        switch(getErrorCode()){
            case 121:
                setLoginError(LoginUsuario.LoginError.NOT_REGISTERED);
                break;
            case 122:
                setLoginError(LoginUsuario.LoginError.BAD_PASS);
                break;
            case 123:
                setLoginError(LoginUsuario.LoginError.USER_NO_VALIDATE);
                break;
        }
    }

    public LoginUsuario.LoginError getLoginError(){
        return loginError;
    }
    public String getMessage(){
        return message;
    }
    public boolean isFailed(){
        return failed;
    }
}
