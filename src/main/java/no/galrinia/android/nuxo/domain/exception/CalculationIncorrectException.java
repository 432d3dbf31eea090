/*
 * Throwable with no fields that extends Throwable directly, so it is checked and must be declared
 * or caught.
 */
package no.galrinia.android.nuxo.domain.exception;

public class CalculationIncorrectException extends Throwable {
}
