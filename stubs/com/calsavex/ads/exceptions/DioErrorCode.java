package com.calsavex.ads.exceptions;

/** Stand-in for the Display.io SDK's error codes (the ones its callers name). */
public enum DioErrorCode {
    ErrorLoading, ErrorLoadingMediationAdProvider, ErrorLoadingProviderMoreThanOnce, ErrorMisc,
    ErrorNoDataInResponse, ErrorParsing, ErrorPlayingMedia
}
