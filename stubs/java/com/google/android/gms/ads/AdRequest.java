// Stand-in for Google Mobile Ads' AdRequest: keeps the targeting it is built with.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int GENDER_FEMALE = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    private final int gender;

    private AdRequest(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public static class Builder {
        private int gender;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(gender);
        }
    }
}
