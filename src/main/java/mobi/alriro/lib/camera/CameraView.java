/*
 * Empty class with no fields or methods.
 */
package mobi.alriro.lib.camera;

public class CameraView
{
}
