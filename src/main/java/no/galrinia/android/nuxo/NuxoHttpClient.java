/*
 * A Retrofit HTTP client that opens the usual URL connection and then lengthens its timeouts
 * before the request is sent.
 */
package no.galrinia.android.nuxo;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class NuxoHttpClient extends UrlConnectionClient {

	@Override
	protected HttpURLConnection openConnection(Request request) throws IOException {
		final HttpURLConnection connection = super.openConnection(request);

		// The connect timeout is 60,000 ms and each read waits up to 65,000 ms.
		connection.setConnectTimeout(1000 * 60);
		connection.setReadTimeout(1000 * 65);

		return connection;
	}
}
