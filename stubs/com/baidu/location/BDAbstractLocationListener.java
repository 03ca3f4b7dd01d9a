// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: the listener base
// class a LocationClient delivers locations and diagnostics to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMsg) {
    }
}
