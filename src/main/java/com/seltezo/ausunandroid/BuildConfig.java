package com.seltezo.ausunandroid;

/** 
 * 自动生成的帮助类，它包含针对构建配置的变量
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
