/*
 * Declares one callback, doneGetPicture, for any class that implements it.
 */
package jp.peldevo.android.nosoundcamera;

interface NSCameraInterface {
    public void doneGetPicture();
}
