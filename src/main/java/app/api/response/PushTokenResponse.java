/*
 * Maps the reply to a push token request into a failed flag and a MainActivity.ErrorType.
 */
package app.api.response;

import com.syvinix.civitas.MainActivity;

import org.json.JSONException;

public class PushTokenResponse extends BaseResponse {
    private MainActivity.ErrorType error = MainActivity.ErrorType.NONE;
    private boolean failed = false;

    public PushTokenResponse(String responseString) throws JSONException {
        super(responseString);

        if (!isSuccess()) {
            failed = true;
            // Every failure gets an error: 1102 gives TOKEN_PUSH, 1104 gives LANG_ERROR and any
            // other code gives NO_INTERNET. Success keeps NONE.
            switch (getErrorCode()) {
                case 1102:
                    setError(MainActivity.ErrorType.TOKEN_PUSH);
                    break;
                case 1104:
                    setError(MainActivity.ErrorType.LANG_ERROR);
                    break;
                default:
                    setError(MainActivity.ErrorType.NO_INTERNET);
            }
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
