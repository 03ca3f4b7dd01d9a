/*
 * Holds settings for the Fresco loader: default display options, a callback, the application
 * context, a user agent string and an HTTPS flag. Values are gathered in the nested Builder and
 * copied once into the config by build. The fields are package-private, so other classes in this
 * package read them directly. Only the display options get a default; the other values stay null
 * or false unless set.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.core.DisplayImageOptions;
import android.content.Context;

public class CtripImageLoaderConfig {
    /**
     * Never null after build, because build uses DisplayImageOptions.createSimple when no options
     * were given.
     */
    final DisplayImageOptions defaultDisplayImageOptions;
    CtripImageLoaderCallback ctripImageLoaderCallback;
    Context context;
    String userAgent;
    boolean httpsMode = false;

    private CtripImageLoaderConfig(Builder builder) {
        this.defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
        this.ctripImageLoaderCallback = builder.ctripImageLoaderCallback;
        this.context = builder.context;
        this.userAgent = builder.userAgent;
        this.httpsMode = builder.httpsMode;
    }

    public static class Builder {
        private Context context;
        private DisplayImageOptions defaultDisplayImageOptions;
        private CtripImageLoaderCallback ctripImageLoaderCallback;
        private String userAgent;
        private boolean httpsMode = false;

        public Builder(Context context) {
            // getApplicationContext gives the long-lived app context, so an Activity passed in is
            // not kept. A null context throws here.
            this.context = context.getApplicationContext();
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions defaultDisplayImageOptions) {
            this.defaultDisplayImageOptions = defaultDisplayImageOptions;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder httpsMode(boolean isHttps) {
            this.httpsMode = isHttps;
            return this;
        }

        public Builder setImageLoaderCallBack(CtripImageLoaderCallback ctripImageLoaderCallback) {
            this.ctripImageLoaderCallback = ctripImageLoaderCallback;
            return this;
        }

        public CtripImageLoaderConfig build() {
            // Defaults must be filled in before the constructor copies the Builder's fields into
            // the config.
            initEmptyFieldsWithDefaultValues();
            return new CtripImageLoaderConfig(this);
        }


        private void initEmptyFieldsWithDefaultValues() {
            if (defaultDisplayImageOptions == null) {
                defaultDisplayImageOptions = DisplayImageOptions.createSimple();
            }
        }


    }
}
