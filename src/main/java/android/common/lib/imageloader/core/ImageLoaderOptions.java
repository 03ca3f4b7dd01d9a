/*
 * Immutable options, made through the nested Builder, that carry only which loader engine to use.
 * Both createDefault and a Builder left untouched give FRESCO, since that is the Builder's
 * starting value.
 */
package android.common.lib.imageloader.core;

public class ImageLoaderOptions {
    private LoaderEngine loaderEngine;

    private ImageLoaderOptions(Builder builder) {
        this.loaderEngine = builder.engine;
    }

    public LoaderEngine getLoaderEngine() {
        return loaderEngine;
    }

    public static ImageLoaderOptions createDefault() {
        return new Builder().build();
    }

    public enum LoaderEngine {
        GLIDE,
        FRESCO
    }

    public static class Builder {

        private LoaderEngine engine = LoaderEngine.FRESCO;

        public Builder setLoaderEngine(LoaderEngine engine) {
            this.engine = engine;
            return this;
        }

        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }
    }
}
