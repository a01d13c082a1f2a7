package app.encoder;

/**
 * The defaults mark an unset result: index -1 and label "NI".
 */
public class ConvertResult {
    public int index = -1;
    public String label = "NI";
}
