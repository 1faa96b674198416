package unnamed

import android.content.Context
import android.media.AudioManager
import android.os.Handler

/*
 * Audio routing stand-in (the routing library is not served): a session's backend that keeps the
 * config and the output devices it is given and reports its state changes to its callback. Below
 * API 31 a LegacyBackend, from 31 an AudioBackend with its monitor, policy and factory.
 */

class AudioConfig(@JvmField val usage: Int, @JvmField val contentType: Int)

class DeviceList(@JvmField val devices: List<*>)

class AudioSession(@JvmField val context: Context) {
  @JvmField var backend: Backend? = null
  @JvmField var started = false

  companion object {
    @JvmStatic
    fun applyConfig(backend: Backend, config: AudioConfig) {
      backend.config = config
    }
  }
}

/** Hears a backend's state by kind; kind 9 keeps the last state. */
class StateCallback(@JvmField val kind: Int) {
  @JvmField var state: String? = null

  fun onStateChanged(state: String) {
    this.state = state
  }
}

/** Time as the backend reads it; kind 1 is the monotonic clock. */
class Clock(@JvmField val kind: Int) {
  fun now(): Long = android.os.SystemClock.elapsedRealtime()
}

class Policy(@JvmField val mode: Int, @JvmField val exclusive: Boolean)

class Factory(@JvmField val context: Context, @JvmField val policy: Policy, @JvmField val audioManager: AudioManager, @JvmField val clock: Clock)

class Monitor(@JvmField val audioManager: AudioManager, @JvmField val handler: Handler, @JvmField val policy: Policy)

abstract class Backend(@JvmField val clock: Clock, devices: List<*>) {
  @JvmField var config: AudioConfig? = null
  @JvmField var callback: StateCallback? = null
  @JvmField var devices: List<*> = devices
  @JvmField var startedAt = -1L

  fun setCallback(callback: StateCallback) {
    this.callback = callback
  }

  fun start() {
    startedAt = clock.now()
    callback?.onStateChanged("started")
  }

  fun setDevices(devices: List<*>) {
    this.devices = devices
    callback?.onStateChanged("devices: ${devices.size}")
  }
}

class LegacyBackend(@JvmField val context: Context, @JvmField val bluetoothSco: Boolean, clock: Clock, devices: List<*>) : Backend(clock, devices)

class AudioBackend(
  @JvmField val context: Context,
  clock: Clock,
  @JvmField val monitor: Monitor,
  @JvmField val policy: Policy,
  devices: List<*>,
  @JvmField val factory: Factory,
) : Backend(clock, devices)
