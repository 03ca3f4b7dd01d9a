// Stand-in for the IBU localization service, which is not served: keeps the registered locale
// change listeners.
package com.ctrip.ibu.localization.site;

import java.util.concurrent.CopyOnWriteArrayList;

public class IBULocaleManager {

    private static final IBULocaleManager INSTANCE = new IBULocaleManager();

    private final CopyOnWriteArrayList<ILocaleService.LocaleChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static IBULocaleManager getInstance() {
        return INSTANCE;
    }

    public void registerLocaleChangeListener(ILocaleService.LocaleChangeListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unRegisterLocaleChangeListener(ILocaleService.LocaleChangeListener listener) {
        listeners.remove(listener);
    }
}
