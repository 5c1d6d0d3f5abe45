package com.calsavex.ads.request;

/** Stand-in for the Display.io SDK's user gender, sent in the request's user object. */
public enum Gender {
    M, F, O
}
