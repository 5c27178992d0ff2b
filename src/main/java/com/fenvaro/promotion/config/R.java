package com.fenvaro.promotion.config;

public final class R {

    private R() { }
}
