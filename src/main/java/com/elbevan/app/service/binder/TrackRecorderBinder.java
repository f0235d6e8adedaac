/*
 * Abstract Binder that declares calls to start, pause, resume and finish a record, plus getters
 * for time, distance, kcal, speed, GPS and start time; every behavior comes from a subclass.
 */
package com.elbevan.app.service.binder;

import android.os.Binder;

public abstract class TrackRecorderBinder extends Binder {

    public abstract void startRecord();

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void finishRecord();

    public abstract int syncTime();

    public abstract float syncDistance();

    public abstract float syncKcal();

    public abstract float syncSpeed();

    public abstract int syncGps();

    public abstract long getStartTime();
}
