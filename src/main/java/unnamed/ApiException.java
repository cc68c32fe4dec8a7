/*
 * Unchecked exception that carries an integer error code, a message and a log ID next to the
 * standard exception message; the log ID is set only through its setter.
 */
package unnamed;

public class ApiException extends RuntimeException {

    private int error_code;
    private String error_logID;
    private String error_msg;

    public ApiException() {

    }

    /**
     * The message also goes to RuntimeException, so getMessage and getError_msg agree until
     * setError_msg changes the latter.
     */
    public ApiException(int code, String msg) {
        super(msg);
        this.error_code = code;
        this.error_msg = msg;
    }

    public ApiException(String msg) {
        super(msg);
        this.error_msg = msg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_logID() {
        return error_logID;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_logID(String error_logID) {
        this.error_logID = error_logID;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }



}
