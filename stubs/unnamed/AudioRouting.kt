@file:Suppress("UNUSED_PARAMETER")

package unnamed

import android.content.Context
import android.media.AudioManager
import android.os.Handler

/*
 * Audio routing stand-in (the routing library is not served): a session's backend that keeps the
 * config and the output devices it is given and reports its state changes to its callback. Below
 * API 31 a LegacyBackend, from 31 an AudioBackend with its monitor, policy and factory.
 */

class AudioConfig(@JvmField val usage: Int, contentType: Int)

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

/** Hears a backend's state; kind 9 keeps the last state. */
class StateCallback(kind: Int) {
  @JvmField var state: String? = null

  fun onStateChanged(state: String) {
    this.state = state
  }
}

/** Time as the backend reads it; kind 1 is the monotonic clock. */
class Clock(kind: Int)

class Policy(mode: Int, exclusive: Boolean)

class Factory(context: Context, policy: Policy, audioManager: AudioManager, clock: Clock)

class Monitor(audioManager: AudioManager, handler: Handler, policy: Policy)

abstract class Backend(clock: Clock, devices: List<*>) {
  @JvmField var config: AudioConfig? = null
  @JvmField var callback: StateCallback? = null
  @JvmField var devices: List<*> = devices

  fun setCallback(callback: StateCallback) {
    this.callback = callback
  }

  fun start() {
    callback?.onStateChanged("started")
  }

  fun setDevices(devices: List<*>) {
    this.devices = devices
    callback?.onStateChanged("devices: ${devices.size}")
  }
}

class LegacyBackend(context: Context, bluetoothSco: Boolean, clock: Clock, devices: List<*>) : Backend(clock, devices)

class AudioBackend(context: Context, clock: Clock, monitor: Monitor, policy: Policy, devices: List<*>, factory: Factory) :
  Backend(clock, devices)
