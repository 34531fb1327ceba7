/*
 * Reads the Google advertising ID on a worker thread and returns it as a string that is never
 * null. It first calls AdvertisingIdClient.getAdvertisingIdInfo through reflection, so the code
 * runs whether or not that class is on the classpath. If that gives nothing, it binds the GMS
 * advertising ID service and talks to its Binder directly through AdvertisingIdProxy.
 * ServiceConnectionWaiter passes the Binder from the connection callback to the waiting thread
 * through a blocking queue. The reflection helpers turn every lookup or invoke failure into null,
 * so each stage signals failure the same way.
 */
package com.dalbera.iiii.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** android ids of the device */
public class DeviceIds {

  /**
   * 获取gms定义的广告id
   *
   */
  public static String getAdvertisingId(Context context) {
    // Both paths can block, and the service path waits with no timeout for a connection callback
    // that Android delivers on the main thread, so main-thread calls are rejected before any work
    // starts.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot get advertising info on main thread.");
    }
    // try to get advertising id from info
    String advertisingId = getAdvertisingIdFromReflection(context);
    // try to start service to get advertising id
    if (TextUtils.isEmpty(advertisingId)) {
      advertisingId = getAdvertisingIdFromService(context);
    }
    // When both paths fail the caller gets an empty string, so it never has to check for null.
    if (advertisingId == null) {
      advertisingId = "";
    }
    if (DebugConfig.logEnabled) {
      Log.d("GMS", "getAdvertisingId = " + advertisingId);
    }
    return advertisingId;
  }

  /**
   * 通过反射AdvertisingIdClient获取广告信息
   *
   */
  private static String getAdvertisingIdFromReflection(Context context) {
    // Returns null if the Play services ads class is absent or has no public method with this
    // signature.
    Method getAdvertisingIdInfoMethod =
        findMethodInClass("com.google.android.gms.ads.identifier.AdvertisingIdClient",
            "getAdvertisingIdInfo", new Class[]{Context.class});
    if (getAdvertisingIdInfoMethod == null) {
      if (DebugConfig.logEnabled) {
        Log.d("GMS", "getAdvertisingIdInfo =  null");
      }
      return null;
    }
    // The target is null because getAdvertisingIdInfo is static; invokeMethod also returns null if
    // the call throws.
    Object advertisingInfo =
        invokeMethod(null, getAdvertisingIdInfoMethod, new Object[]{context});
    if (advertisingInfo == null) {
      if (DebugConfig.logEnabled) {
        Log.d("GMS", "advertisingInfo =  null");
      }
      return null;
    }
    Method getIdMethod = findMethod(advertisingInfo.getClass(), "getId", new Class[0]);
    Method isLATMethod =
        findMethod(advertisingInfo.getClass(), "isLimitAdTrackingEnabled", new Class[0]);
    String id = null;
    // Both accessors must exist, but only getId is invoked; isLimitAdTrackingEnabled is checked
    // for presence only.
    if (getIdMethod != null && isLATMethod != null) {
      id = (String) invokeMethod(advertisingInfo, getIdMethod, new Object[0]);
    } else {
      if (DebugConfig.logEnabled) {
        Log.d("GMS", "getId =  null or isLimitAdTrackingEnabled = null");
      }
    }
    return id;
  }

  /**
   * 通过service获取gms广告信息
   *
   */
  private static String getAdvertisingIdFromService(Context context) {
    String advertisingId = null;
    try {
      // fetchAdInfo returns null when binding fails or a transaction throws. The resulting
      // NullPointerException from getId is caught below, so this method returns null.
      AdInfo info = fetchAdInfo(context);
      advertisingId = info.getId();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return advertisingId;
  }

  /** IAdvertisingIdService 的 Binder 代理 */
  private static final class AdvertisingIdProxy implements IInterface {
    /**
     * The raw service Binder; each call writes the service interface token before sending a
     * transaction.
     */
    private IBinder binder;

    public AdvertisingIdProxy(IBinder binder) {
      this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
      return this.binder;
    }

    /**
     * Sends transaction code 1 carrying only the interface token. readException rethrows any error
     * reported by the remote side. Both parcels are recycled even when the call fails.
     */
    public String getId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      String id;
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        this.binder.transact(0x00000001, data, reply, 0);
        reply.readException();
        id = reply.readString();
      } finally {
        reply.recycle();
        data.recycle();
      }
      return id;
    }

    /**
     * Sends transaction code 2 with the flag written as the int 1 or 0, and reads any nonzero
     * reply int as true.
     */
    public boolean isLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      boolean limitAdTracking;
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        data.writeInt((enabled) ? 1 : 0);
        binder.transact(0x00000002, data, reply, 0);
        reply.readException();
        limitAdTracking = 0 != reply.readInt();
      } finally {
        reply.recycle();
        data.recycle();
      }
      return limitAdTracking;
    }
  }

  /** 请求广告信息的内部bean */
  private static final class AdInfo {
    private final String id;
    private final boolean limitAdTracking;

    AdInfo(String id, boolean isLAT) {
      this.id = id;
      this.limitAdTracking = isLAT;
    }

    public String getId() {
      return this.id;
    }
  }

  /** 等待service连接并取得binder */
  private static final class ServiceConnectionWaiter implements ServiceConnection {
    /**
     * Lets takeBinder be called once per waiter; a second call throws instead of blocking forever
     * on an empty queue.
     */
    boolean consumed = false;
    /**
     * Hands the Binder from the connection callback to the thread blocked in takeBinder.
     */
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

    public ServiceConnectionWaiter() {
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        // The queue has no capacity bound, so put does not wait in practice, and an interrupt here
        // is ignored.
        this.binderQueue.put(service);
      } catch (InterruptedException exception) {
        // Nothing to do
      }
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * take blocks with no timeout until onServiceConnected has queued a Binder.
     */
    public IBinder takeBinder() throws InterruptedException {
      if (this.consumed) {
        throw new IllegalStateException("Binder already consumed");
      }
      this.consumed = true;
      return this.binderQueue.take();
    }
  }

  /** 查找类的public方法,找不到返回null */
  static Method findMethod(Class<?> clazz, String methodName, Class<?>[] methodParameters) {
    try {
      return clazz.getMethod(methodName, methodParameters);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** 按类名查找方法,类或方法不存在时返回null */
  static Method findMethodInClass(String className, String methodName,
      Class<?>[] methodParameters) {
    // A missing class and a missing method both end up as null.
    try {
      Class<?> clazz = Class.forName(className);
      return findMethod(clazz, methodName, methodParameters);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /** 反射调用方法,出错时返回null */
  static Object invokeMethod(Object object, Method method, Object[] args) {
    try {
      // Every failure, including exceptions thrown by the target, becomes null, the same result as
      // a method that returns null.
      return method.invoke(object, args);
    } catch (Exception e) {
      return null;
    }
  }

  /** 绑定gms广告id服务获取广告信息 */
  private static AdInfo fetchAdInfo(Context context) {
    // Repeats the main-thread guard because takeBinder below blocks until the service connects.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot be called from the main thread");
    }
    ServiceConnectionWaiter serviceConnectionWaiter;
    Intent intent;
    serviceConnectionWaiter = new ServiceConnectionWaiter();
    // The action is restricted to the GMS package, so only that app's service can satisfy the
    // bind.
    intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    // If bindService returns false, no connection will arrive and the method returns null
    // immediately.
    if (context.bindService(intent, serviceConnectionWaiter, Context.BIND_AUTO_CREATE)) {
      try {
        AdvertisingIdProxy service = new AdvertisingIdProxy(serviceConnectionWaiter.takeBinder());
        return new AdInfo(service.getId(), service.isLimitAdTrackingEnabled(true));
      } catch (Exception exception) {
        // Nothing to do
      } finally {
        // Unbinds after both transactions, whether they succeeded or threw.
        context.unbindService(serviceConnectionWaiter);
      }
    }
    return null;
  }
}
