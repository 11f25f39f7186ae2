package com.uvc.widgets;

/** Busy indicator styles. */
public enum IndicatorType {
    SPINNER
}
