package no.galrinia.android.nuxo.domain;

import java.util.Locale;

/**
 * The four operators of a calculation, each with the sign it is written with.
 */
public enum Operator {

    ADDITION("+"),
    SUBTRACTION("-"),
    MULTIPLICATION("×"),
    DIVISION("÷");

    private final String sign;

    Operator(String sign) {
        this.sign = sign;
    }

    /**
     * The operator with the given name, in any case: "addition" gives ADDITION. Any other name
     * throws IllegalArgumentException.
     */
    public static Operator parse(String name) {
        return valueOf(name.trim().toUpperCase(Locale.ENGLISH));
    }

    public String getSign() {
        return sign;
    }
}
