// Stand-in for the mediation layer's shake detector: an accelerometer listener that calls its listener when the
// acceleration, less gravity, goes beyond a third of the sensor's range, once a second at most.
package com.taltator.addapptr.internal.module

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.abs
import kotlin.math.sqrt

class ShakeDetector(private val maximumRange: Float, private val listener: OnShakeListener) : SensorEventListener {
    interface OnShakeListener {
        fun onShake()
    }

    private var lastShake = 0L

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val acceleration = abs(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH)
        val now = SystemClock.elapsedRealtime()
        if (acceleration > maximumRange / 3 && (lastShake == 0L || now - lastShake > 1000)) {
            lastShake = now
            listener.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
