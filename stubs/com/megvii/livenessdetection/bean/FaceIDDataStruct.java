// Stand-in for the Face++ (com.megvii) liveness library, which is not served: what a passed
// liveness check yields, the signed delta and the captured images ("image_best", "image_env").
package com.megvii.livenessdetection.bean;

import java.util.HashMap;

public class FaceIDDataStruct {
    public String delta;
    public HashMap<String, byte[]> images = new HashMap<>();
}
