package com.jallalio.myeye;

public final class BuildConfig
{
}
