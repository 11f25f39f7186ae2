package com.uvc.utils;

import java.util.LinkedHashMap;

/**
 * Small insertion-ordered map.
 */
public class ArrayMap extends LinkedHashMap<Object, Object> {
}
