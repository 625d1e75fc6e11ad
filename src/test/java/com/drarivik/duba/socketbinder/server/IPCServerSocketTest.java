/*
 * Drives the socket binder server's connection handler directly, over an in-memory socket. Each
 * request frame is the 8-byte header, an int 1, a 4-byte body length, then a marshalled Parcel
 * holding the code, a zero int, the service name and the arguments; a reply is expected in the
 * same framing. The tests cover a service registered by ProcessManagerService, a
 * SocketBinderClient whose socket feeds the server, a plain Binder added by name, and an unknown
 * name, which gets no bytes back.
 */
package com.drarivik.duba.socketbinder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.LocalSocket;
import android.os.Binder;
import android.os.Parcel;

import com.alterel.boost.boostengine.ProcessManagerService;
import com.alterel.synipc.IProcessManager;
import com.drarivik.duba.socketbinder.SocketBinderClient;
import com.drarivik.duba.socketbinder.SocketBinderServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames go through the server's own connection handler, over a socket that replays bytes. */
@RunWith(RobolectricTestRunner.class)
public class IPCServerSocketTest {
	/**
	 * Opens every request frame and is expected back as the first 8 bytes of every reply.
	 */
	private static final byte[] HEAD = {75, 73, 78, 71, 83, 79, 70, 84};

	/**
	 * Input replays fixed bytes and output collects whatever is written; the timeout, the buffer
	 * sizes and close are fixed or do nothing, so the handler can run without a real socket.
	 */
	static class FakeSocket extends LocalSocket {
		final InputStream in;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		FakeSocket(byte[] input) { in = new ByteArrayInputStream(input); }
		@Override public InputStream getInputStream() { return in; }
		@Override public OutputStream getOutputStream() { return out; }
		@Override public void setSoTimeout(int n) {}
		@Override public int getReceiveBufferSize() { return 65536; }
		@Override public int getSendBufferSize() { return 65536; }
		@Override public FileDescriptor getFileDescriptor() { return null; }
		@Override public void close() {}
	}

	/**
	 * The handler runs on the calling thread, so the whole reply is in out once run returns.
	 */
	private static byte[] serve(byte[] request) {
		FakeSocket socket = new FakeSocket(request);
		new IPCServerSocket("test").new IPCRunnable(socket).run();
		return socket.out.toByteArray();
	}

	/** Sends code and a parcel that starts with the service name; returns the reply parcel or null. */
	private static Parcel call(int code, String name, int arg) {
		Parcel p = Parcel.obtain();
		p.writeInt(code);
		p.writeInt(0);
		p.writeString(name);
		p.writeInt(arg);
		byte[] body = p.marshall();
		// A 16-byte head (8 header bytes, the int 1, the body length) and then the body;
		// ByteBuffer writes ints big-endian by default.
		ByteBuffer frame = ByteBuffer.allocate(16 + body.length).put(HEAD).putInt(1).putInt(body.length).put(body);
		byte[] answer = serve(frame.array());
		// Nothing written back means the server gave no reply; callers get null.
		if (answer.length == 0) {
			return null;
		}
		assertTrue(Arrays.equals(HEAD, Arrays.copyOf(answer, 8)));
		// Bytes 12 to 15 of the reply hold the body length, which must match what follows the
		// 16-byte head.
		assertEquals(answer.length - 16, ByteBuffer.wrap(answer, 12, 4).getInt());
		Parcel reply = Parcel.obtain();
		reply.unmarshall(answer, 16, answer.length - 16);
		// unmarshall leaves the position at the end of the data, so it is reset before reading.
		reply.setDataPosition(0);
		return reply;
	}

	@Test
	public void registeredSocketServiceAnswers() {
		// The test depends on this construction making the service reachable by its interface
		// name.
		new ProcessManagerService();
		Parcel reply = call(Binder.FIRST_CALL_TRANSACTION, "com.alterel.synipc.IProcessManager", 0);
		// Stub-style replies start with an exception header, so that header is read before the
		// list; the list is expected to be empty.
		reply.readException();
		assertEquals(0, reply.createStringArrayList().size());
	}

	@Test
	public void clientProxyCallIsAnsweredThroughServer() throws Exception {
		new ProcessManagerService();
		// The socket's input is built when the client asks for it: it serves whatever the client
		// has written so far, so the request must be fully written before getInputStream is
		// called.
		SocketBinderClient client = new SocketBinderClient("test") {
			@Override
			protected LocalSocket connect() {
				return new FakeSocket(new byte[0]) {
					@Override public InputStream getInputStream() {
						return new ByteArrayInputStream(serve(out.toByteArray()));
					}
				};
			}
		};
		// A generated proxy over the client sends a real call through the framing and the server
		// and gets the decoded list back.
		assertEquals(0, IProcessManager.Stub.asInterface(client).getCurrentScenes().size());
	}

	@Test
	public void plainBinderGetsItsInterfaceToken() {
		Binder echo = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				// Passes only if the server puts the "test.Echo" interface token ahead of the
				// caller's data for a plain Binder.
				data.enforceInterface("test.Echo");
				reply.writeInt(data.readInt() + code);
				return true;
			}
		};
		echo.attachInterface(null, "test.Echo");
		SocketBinderServer.addService("test.Echo", echo);
		// Code 5 plus argument 42 gives 47 in the reply.
		assertEquals(47, call(5, "test.Echo", 42).readInt());
	}

	@Test
	public void unknownServiceGetsNoReply() {
		// No service is added under test.Missing, so the server writes nothing and call returns
		// null.
		assertEquals(null, call(1, "test.Missing", 0));
	}
}
