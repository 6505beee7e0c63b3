// Stand-in for the Nibiru controller driver (a device, not rebuilt): the key event it hands to the key listener.
package com.nibiru.lib.controller;

public class ControllerKeyEvent {
}
