package com.ixteza.precious;

public final class R {

}
