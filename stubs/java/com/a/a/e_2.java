/*
 * Stand-in for the outside image library that the photo adapters reach under the obfuscated
 * names com.a.a.e_2 and com.a.a.d.b.b_2: it loads a File into an ImageView. Hands on to Glide 3.7.0.
 */
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public final class e_2 {
    private final RequestManager manager;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    /** The loader for a context. */
    public static e_2 b(Context context) {
        return new e_2(Glide.with(context));
    }

    /** A request for the image in a file. */
    public Request a(File file) {
        return new Request(manager.load(file));
    }

    public static final class Request {
        private final DrawableRequestBuilder<File> builder;

        Request(DrawableRequestBuilder<File> builder) {
            this.builder = builder;
        }

        /** The disk cache to use. */
        public Request a(b_2 cache) {
            builder.diskCacheStrategy(cache.strategy);
            return this;
        }

        /** Loads the image into the view. */
        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
