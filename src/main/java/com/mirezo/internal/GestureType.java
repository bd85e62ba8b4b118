package com.mirezo.internal;

/**
 * 手势类型枚举
 */
public enum GestureType { SINGLE, DOUBLE, LONG_PRESS, SWIPE }
