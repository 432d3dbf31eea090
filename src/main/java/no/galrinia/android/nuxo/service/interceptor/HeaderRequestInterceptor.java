/*
 * Adds the same headers to every outgoing Retrofit request: a fixed client version, the platform,
 * a JSON content type and four authentication values. The authentication values are taken from
 * shared preferences through the application context on each call.
 */
package no.galrinia.android.nuxo.service.interceptor;

import android.app.Application;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RequestInterceptor;

public class HeaderRequestInterceptor implements RequestInterceptor {

    private final Application application;

    public HeaderRequestInterceptor(Application application) {
        this.application = application;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Version", "1.2.14");
        request.addHeader("Platform", "ANDROID");
        request.addHeader("Content-Type", "application/json");
        // Reading the preferences per request means a change to the stored email, token or service
        // takes effect on the next call without rebuilding the interceptor.
        request.addHeader("auth-email", SharedPreferencesUtils.getNullableString(application, R.id.sp_player_email));
        request.addHeader("auth-token", SharedPreferencesUtils.getNullableString(application, R.id.sp_player_access_token));
        request.addHeader("auth-service", SharedPreferencesUtils.getNullableString(application, R.id.sp_player_authentication_service));
        request.addHeader("auth-service-id", SharedPreferencesUtils.getNullableString(application, R.id.sp_player_authentication_service_id));

    }
}
