package com.drarivik.duba.socketbinder;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.synipc.SyncIPCPrvidor;
import com.ixvatra.security.MoSecurityApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * Client side of the socket binder: the binder under the socket proxies. Each transaction opens a
 * connection to the local socket, sends one frame (8-byte head, version, body length, body) and
 * reads the reply frame into the reply parcel. When the server is not up yet, the provider that
 * hosts it is woken and the connection tried once more.
 */
public class SocketBinderClient extends Binder {
    private static final byte[] FIX_HEADER = {75, 73, 78, 71, 83, 79, 70, 84};
    private static final int PROTOCOL_VER = 1;
    private static final int READ_TIMEOUT_MILLIS = 10000;

    private final String mSocketName;

    public SocketBinderClient(String socketName) {
        mSocketName = socketName;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Parcel body = Parcel.obtain();
        byte[] request;
        try {
            body.writeInt(code);
            body.writeInt(flags);
            if (data != null) {
                body.appendFrom(data, 0, data.dataSize());
            }
            request = body.marshall();
        } finally {
            body.recycle();
        }
        byte[] answer = send(request);
        if (reply != null) {
            reply.unmarshall(answer, 0, answer.length);
            reply.setDataPosition(0);
        }
        return true;
    }

    private byte[] send(byte[] request) throws RemoteException {
        LocalSocket socket = connect();
        if (socket == null) {
            wakeupServer();
            socket = connect();
        }
        if (socket == null) {
            throw new RemoteException("socket binder server not reachable: " + mSocketName);
        }
        try {
            socket.setSoTimeout(READ_TIMEOUT_MILLIS);
            OutputStream out = socket.getOutputStream();
            byte[] frame = new byte[FIX_HEADER.length + 8 + request.length];
            System.arraycopy(FIX_HEADER, 0, frame, 0, FIX_HEADER.length);
            System.arraycopy(UnitConvert.int2bytes(PROTOCOL_VER, ByteOrder.BIG_ENDIAN), 0, frame, 8, 4);
            System.arraycopy(UnitConvert.int2bytes(request.length, ByteOrder.BIG_ENDIAN), 0, frame, 12, 4);
            System.arraycopy(request, 0, frame, 16, request.length);
            out.write(frame);
            out.flush();

            InputStream in = socket.getInputStream();
            byte[] head = readFully(in, FIX_HEADER.length + 8);
            for (int i = 0; i < FIX_HEADER.length; i++) {
                if (head[i] != FIX_HEADER[i]) {
                    throw new RemoteException("bad reply head");
                }
            }
            byte[] lenBytes = new byte[4];
            System.arraycopy(head, 12, lenBytes, 0, 4);
            int len = UnitConvert.bytes2int(lenBytes, ByteOrder.BIG_ENDIAN);
            if (len < 0) {
                throw new RemoteException("bad reply length");
            }
            return readFully(in, len);
        } catch (IOException e) {
            throw new RemoteException("socket binder transaction failed: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Throws when the stream ends first, which is how the server answers a request it cannot serve. */
    private static byte[] readFully(InputStream in, int len) throws IOException {
        byte[] buf = new byte[len];
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                throw new IOException("connection closed");
            }
            off += n;
        }
        return buf;
    }

    /** A connected socket to the server, or null when it does not answer. */
    protected LocalSocket connect() {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(mSocketName));
            return socket;
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception e1) {
            }
            return null;
        }
    }

    /** The provider opens the server socket on its first getType call. */
    private void wakeupServer() {
        try {
            MoSecurityApplication.getInstance().getContentResolver()
                    .getType(Uri.parse(SyncIPCPrvidor.CONTENT_AUTHORITY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
