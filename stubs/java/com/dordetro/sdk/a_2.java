package com.dordetro.sdk;

/**
 * Stand-in for the outside interstitial ad SDK's callback interface, which this project cannot have:
 * a() when the ad is shown, b() when it has loaded, c() when the user unlocks (closes) it.
 */
public interface a_2 {
	void a();

	void b();

	void c();
}
