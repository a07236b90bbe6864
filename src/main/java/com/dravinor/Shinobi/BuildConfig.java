package com.dravinor.Shinobi;

/**
 * This class is generated during the build process and contains project-specific
 * settings that might be needed later.
 */
public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
