package com.fensaro.rotate.rotate.data;

public class Chip5Processor extends EqSettings {
    public void init() {}
}
