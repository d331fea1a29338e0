package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a binder interface: checks incoming transactions and hands them to
 * {@link #onCustomTransact(int, Parcel, Parcel)}.
 */
public class BinderStub extends Binder implements IInterface
{
    public BinderStub(String descriptor) {
        // Registers this object under descriptor, so getInterfaceDescriptor returns it and local
        // lookups by descriptor find this object.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int functionCode, Parcel data,
                                       Parcel reply, int flags) throws RemoteException
    {
        boolean foundFunction;
        // Codes above LAST_CALL_TRANSACTION (0xFFFFFF) are system transactions and go to Binder's own handling.
        if (functionCode > IBinder.LAST_CALL_TRANSACTION) {
            foundFunction = super.onTransact(functionCode, data, reply, flags);
        }
        else { // Codes up to 0xFFFFFF belong to this interface; the caller's token is checked first.
            data.enforceInterface(getInterfaceDescriptor());
            foundFunction = false;
        }
        // A system code the base class did not handle still reaches onCustomTransact. For this
        // interface's codes, false reports an unknown code.
        return foundFunction || onCustomTransact(functionCode, data, reply);
    }

    /**
     * Override to handle this interface's codes, returning true only when the code was handled.
     * The default handles none.
     */
    public boolean onCustomTransact(int functionCode, Parcel data, Parcel reply)
            throws RemoteException
    {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
