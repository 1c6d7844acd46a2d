package com.fensaro.rotate.rotate.data;

public class Chip24Processor extends EqSettings {
    public void init() {}
}
