// Stand-in for the Nibiru controller driver (a device, not rebuilt): the device it hands to the state listener.
package com.nibiru.lib.controller;

public class ControllerDevice {
}
