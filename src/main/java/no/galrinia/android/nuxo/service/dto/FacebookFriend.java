/*
 * A Player that also carries a name, exposed only through a getter.
 */
package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

public class FacebookFriend extends Player implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

}
