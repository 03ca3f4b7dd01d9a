// Stand-in for the IBU localization service, which is not served: the callback for locale
// changes.
package com.ctrip.ibu.localization.site;

import com.ctrip.ibu.localization.site.model.IBULocale;

public interface ILocaleService {

    interface LocaleChangeListener {
        void onLocaleChange(IBULocale newLocale);
    }
}
