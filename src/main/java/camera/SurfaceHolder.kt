/*
 * Wraps a CameraCaptureSession.StateCallback so callers reach it through one holder.
 */
package camera

import android.hardware.camera2.CameraCaptureSession

class SurfaceHolder(val callback: CameraCaptureSession.StateCallback)
