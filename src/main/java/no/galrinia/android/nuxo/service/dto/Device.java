/*
 * Serializable registration record pairing a device registration id with a platform name.
 */
package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

public class Device implements Serializable {

	private String registrationId;
	private String platform;

	public Device() {
	}

	public Device(String registrationId, String platform) {
		this.registrationId = registrationId;
		this.platform = platform;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Factory for a Device whose platform is fixed to "ANDROID". The setters assign the same
	 * values the constructor was already given.
	 */
	public static Device fromRegistrationId(String registrationId) {
		Device registration = new Device(registrationId, "ANDROID");
		registration.setRegistrationId(registrationId);
		registration.setPlatform("ANDROID");
		return registration;
	}
}
