package com.fensaro.rotate.rotate.data;

public class Chip40Processor extends EqSettings {
    public void init() {}
}
