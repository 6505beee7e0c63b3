// Stand-in for the Nibiru controller driver (a device, not rebuilt): its service's error.
package com.nibiru.lib.controller;

public class ControllerServiceException extends Exception {
	public ControllerServiceException(String message) {
		super(message);
	}
}
