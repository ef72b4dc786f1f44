/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder (an ad service, not rebuilt here).
 * Only the members the app calls; it serves no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
