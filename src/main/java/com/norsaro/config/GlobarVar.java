package com.norsaro.config;

/**
 * Description: 全局常量
 */
public class GlobarVar {

    /**
     * 港澳线的出发城市
     */
    public static final String[] GACITYS = {"广州", "深圳", "珠海"};
}
