// Stand-in for the IBU localization service, which is not served: a locale as the service
// reports it to change listeners.
package com.ctrip.ibu.localization.site.model;

import java.util.Locale;

public class IBULocale {

    private final Locale locale;

    public IBULocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
