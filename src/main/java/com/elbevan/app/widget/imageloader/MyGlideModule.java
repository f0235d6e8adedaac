/*
 * Registers the app's Glide configuration through @GlideModule and turns off scanning the manifest
 * for modules.
 */
package com.elbevan.app.widget.imageloader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        //采用建议的配置方式，使用注解代替manifest配置方式
        return false;
    }
}
