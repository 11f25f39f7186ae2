/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

/**
 * Thrown when text does not fit a frame. Frames here grow with their text, so it is not thrown.
 */
public class EndOfFrameException extends Exception {
}
