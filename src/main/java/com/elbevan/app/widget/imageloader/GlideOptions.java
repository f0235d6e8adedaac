package com.elbevan.app.widget.imageloader;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options type that GlideRequests stores as its defaults; it adds nothing to
 * RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
