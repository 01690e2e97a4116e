package com.galvavik.themeservice.domain;

/**
 * 版式定义
 */
public class StyleDef {
}
