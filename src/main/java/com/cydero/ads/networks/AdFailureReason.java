/*
 * Three failure kinds; listeners send the constant's name as the message.
 */
package com.cydero.ads.networks;

/**
 * Why an ad failed, as every network's listener reports it to Unity (by name).
 */
public enum AdFailureReason {
    UNSPECIFIED,
    NO_FILL,
    NETWORK_ERROR
}
