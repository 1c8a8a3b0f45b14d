/*
 * Defines a Binder interface for an in-app purchase service, with a stub and a proxy for the two
 * ends. A client turns a service IBinder into an IapConnector with asInterface. In the same
 * process it gets the local object; otherwise it gets an IapConnectorProxy. Each proxy method
 * writes the descriptor token and its arguments into a Parcel, calls transact with a code from 1
 * to 5, then reads an exception marker and the result. On the service side, onTransact checks the
 * token, reads the arguments in the same order, calls the abstract method and writes the reply.
 * Codes and argument order must stay identical on both sides.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IapConnector extends IInterface
{
  public abstract boolean registerCallbackWithArgs(IapServiceCallback callback, Bundle bundle)
    throws RemoteException;

  public abstract boolean registerCallback(IapServiceCallback callback)
    throws RemoteException;

  public abstract Bundle getBundle(int type)
    throws RemoteException;

  public abstract Bundle getProductInfo(int mode, String productType, String package_name, int startnum, int maxnum, String date)
    throws RemoteException;

  public abstract Bundle getPurchaseInfo(String productType, String package_name, int mode, int version, String pd_id, String cp_info)
    throws RemoteException;

  public static abstract class IapConnectorStub extends Binder
    implements IapConnector
  {
    /**
     * A null binder yields null. queryLocalInterface returns an object only when the service lives
     * in this process, so calls then skip Parcel marshalling entirely.
     */
    public static IapConnector asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.sec.android.iap.IAPConnector");
      if ((iin != null) && ((iin instanceof IapConnector))) {
        return (IapConnector)iin;
      }
      return new IapConnectorProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code) {
      // This code only asks for the descriptor. The reply is the descriptor string, and no token
      // check or method call takes place.
      case 1598968902:
        reply.writeString("com.sec.android.iap.IAPConnector");
        return true;
      case 1: {
        // enforceInterface rejects a parcel whose leading token names a different descriptor,
        // before any argument is read.
        data.enforceInterface("com.sec.android.iap.IAPConnector");
        IapServiceCallback _arg0 = IapServiceCallback.IapServiceCallbackStub.asInterface(data.readStrongBinder());
        Bundle _arg1;
        // A leading int flag marks whether a Bundle follows: 0 means null, anything else means the
        // Bundle is parcelled next. This matches the proxy's write.
        if (0 != data.readInt())
          _arg1 = (Bundle)Bundle.CREATOR.createFromParcel(data);
        else {
          _arg1 = null;
        }
        // The stub rebuilds the callback from its binder through
        // IapServiceCallbackStub.asInterface. A null binder therefore reaches the implementation
        // as a null callback.
        boolean _result = registerCallbackWithArgs(_arg0, _arg1);
        reply.writeNoException();
        // The boolean travels as an int, 1 for true and 0 for false. The proxy treats any nonzero
        // value as true.
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 2: {
        data.enforceInterface("com.sec.android.iap.IAPConnector");
        IapServiceCallback _arg0 = IapServiceCallback.IapServiceCallbackStub.asInterface(data.readStrongBinder());
        boolean _result = registerCallback(_arg0);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case 3: {
        data.enforceInterface("com.sec.android.iap.IAPConnector");
        int _arg0 = data.readInt();
        Bundle _result = getBundle(_arg0);
        reply.writeNoException();
        if (_result != null) {
          // A Bundle reply uses the same flag convention: 1 followed by the Bundle, or 0 alone for
          // null.
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        }
        else {
          reply.writeInt(0);
        }
        return true;
      }
      case 4: {
        data.enforceInterface("com.sec.android.iap.IAPConnector");
        // The read order int, String, String, int, int, String must match getProductInfo in the
        // proxy exactly, since Parcel fields carry no names.
        int _arg0 = data.readInt();
        String _arg1 = data.readString();
        String _arg2 = data.readString();
        int _arg3 = data.readInt();
        int _arg4 = data.readInt();
        String _arg5 = data.readString();
        Bundle _result = getProductInfo(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
        reply.writeNoException();
        if (_result != null) {
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        }
        else {
          reply.writeInt(0);
        }
        return true;
      }
      case 5: {
        data.enforceInterface("com.sec.android.iap.IAPConnector");
        // getPurchaseInfo reverses the layout: two strings, two ints, then two strings. Mixing it
        // up with getProductInfo would misread every field.
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        int _arg2 = data.readInt();
        int _arg3 = data.readInt();
        String _arg4 = data.readString();
        String _arg5 = data.readString();
        Bundle _result = getPurchaseInfo(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
        reply.writeNoException();
        if (_result != null) {
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        }
        else {
          reply.writeInt(0);
        }
        return true;
      }
      default:
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class IapConnectorProxy
      implements IapConnector
    {
      /**
       * The binder of the remote service. Every call goes through its transact.
       */
      private IBinder remote;

      IapConnectorProxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      public boolean registerCallbackWithArgs(IapServiceCallback rv, Bundle arg)
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
          _data.writeStrongBinder(rv != null ? rv.asBinder() : null);
          if (arg != null) {
            _data.writeInt(1);
            arg.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // With flags 0 the call is synchronous, so the reply parcel is filled when transact
          // returns.
          this.remote.transact(1, _data, _reply, 0);
          // readException rethrows an exception the service side wrote into the reply, before the
          // result is read.
          _reply.readException();
          int _result = _reply.readInt();
          boolean registered = false;
          if (0 != _result) {
            registered = true;
          }
          return registered;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public boolean registerCallback(IapServiceCallback rv)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
          // A null callback is sent as a null binder rather than rejected. The stub then hands
          // null to registerCallback.
          _data.writeStrongBinder(rv != null ? rv.asBinder() : null);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          boolean registered = false;
          if (0 != _result) {
            registered = true;
          }
          return registered;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public Bundle getBundle(int type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bundle _result;
        try {
          _data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
          _data.writeInt(type);
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
          // A zero flag from the service comes back to the caller as a null Bundle.
          if (0 != _reply.readInt())
            _result = (Bundle)Bundle.CREATOR.createFromParcel(_reply);
          else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public Bundle getProductInfo(int mode, String productType, String package_name, int startnum, int maxnum, String date) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bundle _result;
        try {
          // Fields are written in the order the stub's case 4 reads them.
          _data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
          _data.writeInt(mode);
          _data.writeString(productType);
          _data.writeString(package_name);
          _data.writeInt(startnum);
          _data.writeInt(maxnum);
          _data.writeString(date);
          this.remote.transact(4, _data, _reply, 0);
          _reply.readException();
          if (0 != _reply.readInt())
            _result = (Bundle)Bundle.CREATOR.createFromParcel(_reply);
          else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public Bundle getPurchaseInfo(String productType, String package_name, int mode, int version, String pd_id, String cp_info) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bundle _result;
        try {
          // Fields are written in the order the stub's case 5 reads them.
          _data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
          _data.writeString(productType);
          _data.writeString(package_name);
          _data.writeInt(mode);
          _data.writeInt(version);
          _data.writeString(pd_id);
          _data.writeString(cp_info);
          this.remote.transact(5, _data, _reply, 0);
          _reply.readException();
          if (0 != _reply.readInt())
            _result = (Bundle)Bundle.CREATOR.createFromParcel(_reply);
          else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
