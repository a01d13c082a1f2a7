package app.encoder;

/**
 * The defaults mark an unset result: status -1 and message "NI".
 */
public class ConvertResult {
    public int status = -1;
    public String message = "NI";
}
