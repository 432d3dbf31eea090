/*
 * Request body pairing a password-reset request id with the new password, both set only in the
 * constructor.
 */
package no.galrinia.android.nuxo.service.dto;

public class ResetPassword {

    private String requestId;

    private String password;

    public ResetPassword(String requestId, String password) {
        this.requestId = requestId;
        this.password = password;
    }
}
