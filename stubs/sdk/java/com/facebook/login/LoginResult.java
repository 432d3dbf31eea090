// Stand-in for the Facebook SDK's LoginResult: what a successful login reports. The app reads
// nothing from it; the new token is AccessToken's current one.
package com.facebook.login;

public class LoginResult {
}
