/*
 * Registers GPS location and satellite-status listeners on a LocationManager and reacts to status
 * events. a(long, float) adds the status listener g and two "gps" update requests, one to c and
 * one to b, with callbacks on the main looper; b() removes all three. access$1900 forwards a
 * status event to the private a(int, GpsStatus). That method stamps e.i with elapsedRealtime when
 * at least three satellites are used in a fix, and calls e.b(false) on a stop event.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d
{
    public LocationManager a;
    Context f;
    a.a_2 d;
    a e;
    LocationListener b;
    LocationListener c;
    private final GpsStatus.Listener g;

    // 供外部调用私有的卫星状态处理方法
    static void access$1900(d locator, int event, GpsStatus status) {
        locator.a(event, status);
    }

    d(Context context, LocationManager aLocationManager, a.a_2 handler, a holder) {
        this.a = null;
        this.b = new e(this);
        this.c = new f(this);
        this.g = new g(this);
        this.f = context;
        this.a = aLocationManager;
        this.e = holder;
        this.d = handler;
    }

    void a(long sendNetworkLocationMillis, float locationUpdateMinDistance)
    {
        try {
            Context context = this.f;
            Looper mlooper = context.getMainLooper();
            Looper myLoop = Looper.myLooper();
            // A looper is prepared only when the calling thread has none; the callbacks still go
            // to the main looper passed below.
            if (myLoop == null) {
                Looper.prepare();
            }
            this.a.addGpsStatusListener(this.g);
            this.a.requestLocationUpdates("gps", sendNetworkLocationMillis,
                    locationUpdateMinDistance, this.c, mlooper);
            // This second request on the same provider uses a fixed 5000 ms interval and no
            // minimum distance.
            this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.b, mlooper);
        } catch (SecurityException throwable) {
            // A SecurityException becomes an AMapLocation carrying an AMapLocException with
            // provider gps, sent as what 100 only when handler d is set; any other failure is only
            // printed.
            Message message = new Message();
            AMapLocation location = new AMapLocation("");
            AMapLocException exception = new AMapLocException("获取基站/WiFi信息为空或失败");
            location.setAMapException(exception);
            location.setProvider("gps");
            message.obj = location;
            message.what = 100;
            if (d != null) {
                d.sendMessage(message);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    void a() {

    }

    void b() {
        if (this.c != null)
        {
            this.a.removeUpdates(this.c);
        }
        if (this.g != null) {
            this.a.removeGpsStatusListener(this.g);
        }
        if (this.b != null)
        {
            this.a.removeUpdates(this.b);
        }
    }

    // 4: 卫星状态更新, 1: GPS 启动, 2: GPS 停止
    private void a(int event, GpsStatus status) {
        if (event == 4)
        {
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> localSatellites = status.getSatellites().iterator();
            int count = 0;
            // The loop ends when the satellites run out or the count passes getMaxSatellites();
            // for example, 4 used in the fix out of 9 listed reaches the three needed below.
            while (localSatellites.hasNext() && count <= maxSatellites) {
                if (localSatellites.next().usedInFix()) {
                    count ++;
                }
            }
            if (count >= 3) {
                this.e.i = SystemClock.elapsedRealtime();
            }
        } else if (event != 1 && event == 2) {
            this.e.b(false);
        }
    }
}
