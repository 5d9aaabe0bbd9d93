/*
 * Server routes; each request posts to the server plus the lowercased name.
 */
package net.prisanex.offers;

enum Endpoint {
	ACTIVATE, AWARD, APK, GET_OFFERS;

	static String server;
}
