package org.chromium.net.impl;

import java.util.HashSet;

/** Cronet stand-in (its native engine is not here): the request context's set of observation tracers. */
public class CronetUrlRequestContext {
    public static final HashSet<Object> y = new HashSet<>();
}
