/*
 * Integer environment codes; the values jump from 4 to 11.
 */
package com.lanvonix.ablivedetectkit.net;

public interface LanvonixEnvironmentType {
    int RELEASE = 0;
    int T1 = 1;
    int T2 = 2;
    int T3 = 3;
    int NEW_RELEASE = 4;
    int NEW_T1 = 11;
}
