/*
 * Serializable pair of an auth service identifier and an auth token, fixed at construction; the
 * token field is named authToken rather than accessToken.
 */
package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

public class FacebookAuth implements Serializable {

    private String authServiceId;
    private String authToken;
    
    public FacebookAuth(String authServiceId, String authToken) {
    	this.authServiceId = authServiceId;
    	this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthServiceId() {
        return authServiceId;
    }


}
