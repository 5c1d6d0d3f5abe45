package com.calsavex.ads.service;

import com.calsavex.ads.network.api.BeaconApi;

/** Stand-in for the Display.io SDK's beacon service: fires one tracking URL. */
public class BeaconService {
    private final String uri;

    public BeaconService(String uri) {
        this.uri = uri;
    }

    public void callBeacon() {
        new BeaconApi(uri).makeRequest();
    }
}
