/*
 * Rotation choices in ninety-degree steps; VideoConfig starts at ROTATE_0.
 */
package mobi.alriro.ffplayerlib.core;

public enum VideoRotation {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270
}
