/*
 * Rotates its target from the orientation it has at first start to a fixed orientation built from
 * z, y and x rotations, using spherical linear interpolation.
 */
package com.briviza.core.ui.opengl.earth.animation

import org.rajawali3d.animation.Animation3D
import org.rajawali3d.math.MathUtil
import org.rajawali3d.math.Quaternion
import org.rajawali3d.math.vector.Vector3

class RotateSmoothAnimation3D(x: Double, y: Double, z: Double) : Animation3D() {
  private val tempQuaternion = Quaternion()

  private var quaternionFrom = Quaternion()
  private var quaternionTo = Quaternion()

  init {
    // Each input goes through radiansToDegrees before fromAngleAxis, and the rotations are
    // multiplied in Z, Y, X order.
    quaternionTo.multiply(Quaternion().fromAngleAxis(Vector3.Z, MathUtil.radiansToDegrees(z)))

    quaternionTo.multiply(Quaternion().fromAngleAxis(Vector3.Y, MathUtil.radiansToDegrees(y)))

    quaternionTo.multiply(Quaternion().fromAngleAxis(Vector3.X, MathUtil.radiansToDegrees(x)))
  }

  override fun eventStart() {
    // Captured only on the first start, so repeats begin from that same orientation and not from
    // the end pose.
    if (isFirstStart) transformable3D.getOrientation(quaternionFrom)

    super.eventStart()
  }

  override fun applyTransformation() {
    val quaternion = tempQuaternion.slerp(quaternionFrom, quaternionTo, interpolatedTime, true)
    transformable3D.orientation = quaternion
  }
}
