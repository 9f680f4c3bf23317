/*
 * Holds a circle's center and radius and answers geometry questions about points relative to it:
 * whether a point lies inside, the angle from the center to a point, the signed difference of two
 * angles, and the integer bounding rectangle.
 */
package com.galverix.shortcut.circle.wheelview;

import android.graphics.Rect;

public class Circle {
    float x, y, radius;

    Circle() {
    }

    Circle(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRadius() {
        return radius;
    }

    boolean containsPoint(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        // Comparing squared distances avoids a square root; a point exactly on the edge counts as
        // inside.
        return (dx * dx) + (dy * dy) <= (radius * radius);
    }

    float angleTo(float x, float y) {
        // The y difference is reversed because screen y grows downward, so angles run
        // counterclockwise from the positive x axis: a point straight above the center gives pi/2.
        return (float) Math.atan2(this.y - y, x - this.x);
    }

    float angleDegrees(float x, float y) {
        return (float) Math.toDegrees(angleTo(x, y));
    }

    // Difference of two angles in degrees, wrapped into [-180, 180]
    static float normalizeAngle(float a, float b) {
        // Example: a = 170, b = -170 gives 340, which wraps to -20.
        float ret = a - b;
        if (ret > 180)
            return ret - 360;
        if (ret < -180)
            return ret + 360;
        return ret;
    }

    Rect bounds() {
        // Each edge is rounded separately: center (10.4, 5) with radius 2 gives Rect(8, 3, 12, 7).
        return new Rect(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
    }

    @Override
    public String toString() {
        return "Radius: " + radius + " X: " + x + " Y: " + y;
    }

}
