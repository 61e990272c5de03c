/*
 * Holds a snapshot of eleven boolean control flags, each with a plain getter and setter and no
 * validation. Java starts boolean fields at false, so a new instance reads as all flags off until
 * setters run. Nothing links the flags to each other: the three wind fields, for example, can all
 * be true at once unless callers prevent it.
 */
package com.dalrafen.baseframe.bean;

public class ControlStatus {

    private boolean power;
    private boolean light;
    private boolean bigWind;
    private boolean middleWind;
    private boolean smallWind;
    private boolean disinfect;
    private boolean dry;
    private boolean delay;
    private boolean hasError;
    private boolean fire;
    /**
     * The accessor names keep the underscore form, isElectronic_control_lock and
     * setElectronic_control_lock, so any code calling them must use that spelling.
     */
    private boolean electronic_control_lock;

    public boolean isPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public boolean isBigWind() {
        return bigWind;
    }

    public void setBigWind(boolean bigWind) {
        this.bigWind = bigWind;
    }

    public boolean isMiddleWind() {
        return middleWind;
    }

    public void setMiddleWind(boolean middleWind) {
        this.middleWind = middleWind;
    }

    public boolean isSmallWind() {
        return smallWind;
    }

    public void setSmallWind(boolean smallWind) {
        this.smallWind = smallWind;
    }

    public boolean isDisinfect() {
        return disinfect;
    }

    public void setDisinfect(boolean disinfect) {
        this.disinfect = disinfect;
    }

    public boolean isDry() {
        return dry;
    }

    public void setDry(boolean dry) {
        this.dry = dry;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isFire() {
        return fire;
    }

    public void setFire(boolean fire) {
        this.fire = fire;
    }

    public boolean isElectronic_control_lock() {
        return electronic_control_lock;
    }

    public void setElectronic_control_lock(boolean electronic_control_lock) {
        this.electronic_control_lock = electronic_control_lock;
    }
}
