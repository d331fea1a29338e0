package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: writes requests and sends them to the remote object.
 */
public class BinderProxy implements IInterface
{
    public final IBinder binder;
    public final String descriptor;

    /**
     * Consumes data: it is recycled whether or not the call succeeds. On success the caller owns
     * the returned reply and must recycle it.
     */
    public final Parcel transact(Parcel data, final int requestCode)
            throws RemoteException
    {
        Parcel reply = Parcel.obtain();

        try {
            binder.transact(requestCode, data, reply, 0);
            // Rethrows an exception written by the remote side before the caller reads the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // On a failure no caller receives the reply, so it is released here.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    public final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        // Every request starts with this token, which the receiving stub checks with
        // enforceInterface.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Creates a new proxy for a remote object.
     * @param binder The remote object that receives the transactions.
     * @param descriptor Interface token written at the start of every request.
     */
    public BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
