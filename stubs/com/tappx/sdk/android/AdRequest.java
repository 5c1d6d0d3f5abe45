// Stand-in for the Tappx SDK's public ad request (com.tappx.sdk.android.AdRequest), which is not in this build: the
// app's targeting, which ad requests carry (AdRequester).
package com.tappx.sdk.android;

public class AdRequest {

    private Gender gender;
    private Integer yearOfBirth;

    public AdRequest gender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public AdRequest yearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public Integer getYearOfBirth() {
        return yearOfBirth;
    }

    public enum Gender {
        MALE,
        FEMALE,
        OTHER
    }
}
