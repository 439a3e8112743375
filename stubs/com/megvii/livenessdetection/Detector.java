// Stand-in for Megvii's liveness detector (com.megvii.livenessdetection.Detector): only the action
// types the app's prompt player maps to its voice clips.
package com.megvii.livenessdetection;

public class Detector {
    public enum DetectionType {
        BLINK,
        MOUTH,
        POS_PITCH,
        POS_YAW,
        POS_YAW_LEFT,
        POS_YAW_RIGHT
    }
}
