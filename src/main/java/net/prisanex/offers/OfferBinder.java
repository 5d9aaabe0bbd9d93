/*
 * A binder that hands bound clients the OfferService instance directly.
 */
package net.prisanex.offers;

import android.os.Binder;

final class OfferBinder extends Binder {
	final OfferService service;

	OfferBinder(OfferService service) {
		this.service = service;
	}

	final OfferService getService() {
		return service;
	}

}
