/*
 * Stand-in for the Nokia UI API's DeviceControl: the phone's vibration motor is a device, so
 * startVibra only prints one line naming the frequency and the duration it was asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
        // Only prints a line, where Nokia's startVibra runs the vibration motor.
        System.out.println("VIBRA: frequency " + freq + ", duration " + duration + " ms");
    }
}
