/*
 * Declares the app's file provider with no behaviour beyond SharedFileProvider's.
 */
package com.sellafen.vyse_tv;

import unnamed.SharedFileProvider;

public final class UpdateFileProvider extends SharedFileProvider { }
