/*
 * Stand-in for the outside image library's disk-cache choice, reached under the obfuscated name
 * com.a.a.d.b.b_2; hands on to Glide 3.7.0's DiskCacheStrategy.
 */
package com.a.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum b_2 {
    NONE(DiskCacheStrategy.NONE);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
