/*
 * Serializable pair of an auth service identifier and an access token, set once in the constructor
 * and only readable afterwards.
 */
package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

public class Auth implements Serializable {

    private String authServiceId;
    private String accessToken;
    
    public Auth(String authServiceId, String accessToken) {
    	this.authServiceId = authServiceId;
    	this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthServiceId() {
        return authServiceId;
    }


}
