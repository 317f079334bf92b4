package com.dordetro.sdk;

/**
 * Stand-in for the outside interstitial ad SDK's step events, which this project cannot have.
 */
public enum StepEvents {
	OnView,
	OnLoad,
	OnUnLock
}
