package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * A page shown as a popup, which its address marks with popup=1.
 */
public class MobilePopupInterceptor extends UrlInterceptor {

    public MobilePopupInterceptor(Consumer<Object> action) {
        super(null, action);
    }

    @Override
    protected boolean matches(Uri page) {
        return "1".equals(page.getQueryParameter("popup"));
    }
}
