/*
 * Empty interface that declares no methods or constants.
 */
package app.encoder;

public interface ConversionCallback {
}
