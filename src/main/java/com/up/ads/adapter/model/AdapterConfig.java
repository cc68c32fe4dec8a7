package com.up.ads.adapter.model;

/**
 * An entry of AdConfig's adapter list.
 */
public class AdapterConfig {
}
