package com.calsavex.ads.request;

/** Stand-in for the Display.io SDK's builder that adds targeting to a placement's ad request. */
public class AdRequestBuilder {
    private final AdRequest adRequest;

    public AdRequestBuilder(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public AdRequestBuilder setContentUrl(String contentUrl) {
        adRequest.contentUrl = contentUrl;
        return this;
    }

    public AdRequestBuilder setYob(int yob) {
        adRequest.yob = yob;
        return this;
    }

    public AdRequestBuilder setUserId(String userId) {
        adRequest.userId = userId;
        return this;
    }

    public AdRequestBuilder setGender(Gender gender) {
        adRequest.gender = gender;
        return this;
    }

    public AdRequestBuilder setKeywords(String keywords) {
        adRequest.keywords = keywords;
        return this;
    }

    public AdRequest build() {
        return adRequest;
    }
}
