/*
 * Builds a city marker on a sphere of earthRadius from a location point child and a text plane
 * showing the uppercased city name drawn into a bitmap. The marker starts hidden at scale zero. A
 * call to update either renders a new label and leaves the marker hidden, or reuses a cached label
 * and shows it at full size at once. The animations from getFadeInAnimation and
 * getFadeOutAnimation scale the whole object up to 1 or down to 0, and show switches visibility
 * on.
 */
package com.briviza.core.ui.opengl.earth.object3d

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface

import com.briviza.core.ui.opengl.earth.model.EarthRoutePoint
import com.briviza.core.ui.opengl.utils.GeometricUtils

import java.util.Locale

import org.rajawali3d.Object3D
import org.rajawali3d.animation.Animation
import org.rajawali3d.animation.ScaleAnimation3D
import org.rajawali3d.materials.Material
import org.rajawali3d.materials.textures.AlphaMapTexture
import org.rajawali3d.math.Quaternion
import org.rajawali3d.math.vector.Vector3
import org.rajawali3d.primitives.Plane

class CityPoint3D(
  private val earthRadius: Float,
  locationPointRadius: Float
) :
  Object3D() {
  private val marker = LocationPoint3D(locationPointRadius)

  private val paint = createTextCanvasPaint()
  var textPlane: Plane? = null

  var earthRoutePoint: EarthRoutePoint? = null

  init {
    isVisible = false

    addChild(marker)

    scale = Vector3(0.0)
  }

  fun update(point: EarthRoutePoint, cachedTextPlane: Plane? = null) {
    earthRoutePoint = point

    // Detaches the previous label first, so a reused object never carries two labels.
    textPlane?.let { removeChild(it) }

    if (cachedTextPlane == null) {
      isVisible = false
      scale = Vector3(0.0)

      initName(point.city.uppercase(Locale.getDefault()), point.code)
    } else {
      isVisible = true
      scale = Vector3(1.0)

      addChild(cachedTextPlane)
      textPlane = cachedTextPlane
    }

    // Place the point on the sphere surface and turn it to face outwards
    setPosition(GeometricUtils.sphericalToDecart(earthRadius.toDouble(), point.latitude, point.longitude - 90.0))
    // Resetting to identity before the two rotations keeps repeated updates from stacking
    // rotations.
    setOrientation(Quaternion.getIdentity())
    rotate(Vector3.Axis.X, point.latitude)
    rotate(Vector3.Axis.Y, 90.0 - point.longitude)
  }

  private fun createTextCanvasPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
    typeface = Typeface.DEFAULT_BOLD
    strokeWidth = FONT_STROKE
    textSize = FONT_HEIGHT
  }

  private fun initName(cityName: String, code: String) {
    val width = paint.measureText(cityName)

    // Width is clamped to 1 because createBitmap rejects a zero width, which an empty city name
    // would produce.
    val textPointer = Bitmap.createBitmap(width.toInt().coerceAtLeast(1), FONT_HEIGHT.toInt(), Bitmap.Config.ARGB_8888).apply {
      val canvas = Canvas(this)

      canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
      // Placing the baseline at 0.8 of the height leaves the lower fifth of the bitmap for
      // descenders.
      canvas.drawText(cityName, 0f, 0.8f * FONT_HEIGHT, paint)
    }

    val textMaterial = Material().apply {
      setColor(Color.WHITE)

      addTexture(AlphaMapTexture(code, textPointer))
    }

    // FONT_SCALE maps pixels to world units, so a name 200 pixels wide gives a plane 0.2 wide and
    // 0.035 high.
    val textWidth = width * FONT_SCALE
    val textHeight = FONT_HEIGHT * FONT_SCALE
    textPlane = Plane(textWidth, textHeight, 1, 1).apply {
      material = textMaterial
      isDoubleSided = true

      setPosition(Vector3(0.0, 0.0, 0.0001))

      // Shifting x by half the width puts the label's left edge at the marker, and the y value
      // raises the label by one label height.
      y = textHeight.toDouble()
      x = textWidth / 2.0

      this@CityPoint3D.addChild(this)
    }
  }

  fun getFadeInAnimation(duration: Long): Animation =
    ScaleAnimation3D(Vector3(1.0)).apply {
      durationMilliseconds = duration
      transformable3D = this@CityPoint3D
    }

  fun getFadeOutAnimation(duration: Long, delay: Long = 0L): Animation =
    ScaleAnimation3D(Vector3(0.0)).apply {
      delayMilliseconds = delay
      durationMilliseconds = duration
      transformable3D = this@CityPoint3D
    }


  fun show() {
    isVisible = true
    marker.isVisible = true
  }

  companion object {
    private const val FONT_HEIGHT = 35f
    private const val FONT_SCALE = 0.001f
    private const val FONT_STROKE = 5f
  }
}
