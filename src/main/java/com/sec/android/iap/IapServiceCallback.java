/*
 * Binder interface through which the purchase service hands a result Bundle back to the client.
 * Clients register an implementation through IapConnector.registerCallback, whose stub rebuilds it
 * on the service side with asInterface. The stub decodes transaction 1 into onResult, and the
 * proxy sends that call one-way.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IapServiceCallback extends IInterface
{
  public abstract void onResult(Bundle bundle)
    throws RemoteException;

  public static abstract class IapServiceCallbackStub extends Binder
    implements IapServiceCallback
  {
    public static IapServiceCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // A local implementation is returned as is. Otherwise a proxy wraps the binder.
      IInterface iin = obj.queryLocalInterface("com.sec.android.iap.IAPServiceCallback");
      if ((iin != null) && ((iin instanceof IapServiceCallback))) {
        return (IapServiceCallback)iin;
      }
      return new IapServiceCallbackProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code) {
      case 1598968902:
        reply.writeString("com.sec.android.iap.IAPServiceCallback");
        return true;
      case 1: {
        data.enforceInterface("com.sec.android.iap.IAPServiceCallback");
        Bundle _arg0;
        // A flag of 0 delivers a null Bundle to onResult. Any other value means a Bundle follows.
        if (0 != data.readInt())
          _arg0 = (Bundle)Bundle.CREATOR.createFromParcel(data);
        else {
          _arg0 = null;
        }
        // No reply is written, which matches the one-way transact of the proxy.
        onResult(_arg0);
        return true;
      }
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class IapServiceCallbackProxy
      implements IapServiceCallback
    {
      private IBinder remote;

      IapServiceCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      public void onResult(Bundle arg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.sec.android.iap.IAPServiceCallback");
          // A null Bundle is sent as the flag 0 alone, and the stub turns that back into null.
          if (arg != null) {
            _data.writeInt(1);
            arg.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // one-way call: no reply parcel
          this.remote.transact(1, _data, null, 1);
        } finally {
          _data.recycle();
        }
      }
    }
  }
}
