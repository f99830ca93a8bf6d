// Stand-in for Google Places' AutocompleteFilter (play-services-places is not served). The app builds
// one and never hands it to a places widget, so it only needs to exist.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
