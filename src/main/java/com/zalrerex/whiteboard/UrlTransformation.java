/*
 * Single-method contract that maps one image URL string to another.
 */
package com.zalrerex.whiteboard;

/**
 * 图片地址转换接口，加载前改写每个图片地址
 */
public interface UrlTransformation {

    String transform(String url);
}
