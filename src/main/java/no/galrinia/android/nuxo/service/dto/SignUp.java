package no.galrinia.android.nuxo.service.dto;

/**
 * Email and password, sent both to sign up and to sign in.
 */
public class SignUp {

    private String email;

    private String password;

    public SignUp(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
