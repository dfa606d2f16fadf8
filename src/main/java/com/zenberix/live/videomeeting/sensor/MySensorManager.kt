/*
 * Watches the proximity sensor, accelerometer and magnetometer, and reports through isLockScreen
 * when the phone is brought near or moved away. A "near" report is raised only while the pitch is
 * below -10 degrees, and an "away" report only follows an earlier "near". When built with a
 * ComponentActivity it observes that lifecycle, so listeners are registered on resume and dropped
 * on pause. Each event first refreshes the cached accelerometer and magnetic readings and
 * recomputes the pitch, then handles a proximity change once, with distanceChange suppressing
 * repeats.
 */
package com.zenberix.live.videomeeting.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * 传感器管理类
 */
class MySensorManager(val context: Context): SensorEventListener, LifecycleObserver {

    /**
     * Receives true when an object comes near the sensor and false when it moves away again.
     */
    var isLockScreen: ((Boolean) -> Unit)? = null

    /**
     * Latest accelerometer and magnetic readings; they start as zeros, so the computed pitch means
     * little until both sensors have reported.
     */
    private var accelerometerValues = FloatArray(3)

    private var magneticFieldValues = FloatArray(3)

    /**
     * 是否已贴近手机
     */
    private var distanceChange = false

    init {
        if(context is ComponentActivity) {
            context.lifecycle.addObserver(this)
        }

    }

    private var mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private var sensor: Sensor? = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    private var accelerometer : Sensor? = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var magnetic : Sensor ? = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mSensorManager.unregisterListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        sensor?.let {
            // Each sensor is registered at its own rate; a device lacking a sensor simply skips
            // it.
            mSensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        accelerometer?.let {
            mSensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
        magnetic?.let {
            mSensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {

        if(event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values
        }

        if(event?.sensor?.type == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldValues = event.values
        }

        val values = FloatArray(3)

        val r = FloatArray(9)
        SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues)

        SensorManager.getOrientation(r, values)

        // values[1] is the pitch in radians; for example -0.2 rad is about -11.5 degrees, which
        // passes the check below.
        var degressX = Math.toDegrees(values[1].toDouble()).toFloat()

        // Letting distanceChange through means the "away" event is still handled after the phone
        // has been levelled while it was near.
        if(degressX < -10 || distanceChange) {// 手机头部向下倾斜

            event?.let {
                // Only proximity events fire the callback; the other two sensors merely keep the
                // pitch current.
                if(it.sensor?.type == Sensor.TYPE_PROXIMITY) {
                    // A distance of exactly 0 counts as near; any other reading counts as far.
                    if (it.values[0] == 0.0f) {// 贴近手机
                        // Repeated near readings return early, so the callback fires once per
                        // transition.
                        if(distanceChange) {
                            return
                        }
                        isLockScreen?.invoke(true)
                        distanceChange = true
                    } else {// 远离手机
                        if(!distanceChange) {
                            return
                        }
                        isLockScreen?.invoke(false)
                        distanceChange = false

                    }
                }
            }
        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
