/*
 * Enumerates the two shape choices, circle and square, each holding a fixed integer code.
 */
package com.galverix.shortcut.circle.util;

import java.io.Serializable;

/**
 * The Type Of Shape.
 */
public enum ShapeType implements Serializable {

    /**
     * Circle.
     */
    CIRCLE(1),
    /**
     * Square.
     */
    SQUARE(2);

    private final int code;

    ShapeType(int code) {
        this.code = code;
    }
}
