/*
 * start launches a sender thread; after connecting, it starts the receiver thread and then writes
 * queued packets in order. The receiver collects bytes in a buffer that grows as needed and hands
 * each complete length-prefixed frame to the parser. Both close and any failure put the CLOSE
 * marker on the queue, so the sender stops and closes the socket, which also breaks the receiver's
 * blocking read. The closed and failed fields let at most one ErrorPacket reach the parser, and
 * none after close. setParser must run before data or errors arrive, because both paths call
 * parser without a null check.
 */
package com.talbevel.inshare.sockets;

import com.talbevel.inshare.packets.ErrorPacket;
import com.talbevel.inshare.packets.IParser;
import com.talbevel.inshare.packets.OutPacket;
import com.talbevel.inshare.packets.PacketParseException;
import com.talbevel.inshare.util.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TCP连接. 发送线程先连接服务器, 再按顺序写出排队的包; 接收线程把收到的数据交给parser.
 * 包格式(大端): int32 总长度(含8字节包头) | int32 业务类型 | 包体.
 * 连接或读写出错时通过parser.ProcessError报ErrorPacket, 由ProtocalHandler释放连接.
 */
class TCPConnection implements IConnection {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	/**
	 * Covers the two int32 header fields. A frame's length field counts these bytes, so the
	 * smallest valid frame is 8 bytes.
	 */
	private static final int HEADER_LENGTH = 8;

	// ErrorPacket的错误码 (4是监听者出错, 这里不用)
	private static final int ERROR_CONNECT = 1;
	/**
	 * Used for read, write and end-of-stream failures after the connection is up.
	 */
	private static final int ERROR_IO = 2;

	// 发送队列中的结束标记
	private static final byte[] CLOSE = new byte[0];

	private final String id;
	private final InetSocketAddress remote;
	private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<byte[]>();
	/**
	 * Set by the first fail call. compareAndSet lets only one of the sender and receiver threads
	 * report an error.
	 */
	private final AtomicBoolean failed = new AtomicBoolean();
	private volatile IParser parser;
	private volatile Socket socket;
	/**
	 * Written by close from any thread and read by send and by the worker threads, hence volatile.
	 */
	private volatile boolean closed;
	/**
	 * Read and written only inside the synchronized start, so a second start call creates no
	 * second sender.
	 */
	private boolean started;

	TCPConnection(String id, InetSocketAddress remote) {
		this.id = id;
		this.remote = remote;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setParser(IParser parser) {
		this.parser = parser;
	}

	@Override
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoop();
			}
		}, "TCPConnection-" + id + "-send");
		sender.setDaemon(true);
		sender.start();
	}

	@Override
	public void send(OutPacket packet) {
		// After close, packets are dropped instead of being queued behind the CLOSE marker, where
		// nothing would ever take them.
		if (closed) {
			LogUtil.w("connection " + id + " closed, packet dropped");
			return;
		}
		// Serialized on the caller's thread, so the sender thread only writes bytes that are
		// ready. offer on this unbounded queue does not block.
		outgoing.offer(toBytes(packet));
	}

	@Override
	public void close() {
		// closed is set before the marker so that an error caused by the shutdown goes unreported.
		// The marker lets the sender finish the packets queued before it and then close the
		// socket.
		closed = true;
		outgoing.offer(CLOSE);
	}

	private static byte[] toBytes(OutPacket packet) {
		// Tries 1024, 4096, 16384, … bytes. A packet that overflows is written again from scratch
		// into a buffer four times larger.
		for (int size = 1024;; size *= 4) {
			ByteBuffer buf = ByteBuffer.allocate(size);
			try {
				packet.toBuffer(buf);
			} catch (BufferOverflowException e) {
				continue;
			}
			// After toBuffer, position equals the number of bytes written, so the array holds
			// exactly the packet.
			byte[] data = new byte[buf.position()];
			buf.flip();
			buf.get(data);
			return data;
		}
	}

	private void sendLoop() {
		// The connect runs on the sender thread, so start never blocks its caller.
		Socket s = new Socket();
		try {
			s.connect(remote, CONNECT_TIMEOUT);
		} catch (IOException e) {
			// A socket that never connected is closed here and reported as ERROR_CONNECT, and no
			// receiver is started.
			closeSocket(s);
			fail(ERROR_CONNECT, "connect " + remote + " failed: " + e);
			return;
		}
		// Published to the field before the receiver starts, because receiveLoop and fail both
		// read socket.
		socket = s;
		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receiveLoop();
			}
		}, "TCPConnection-" + id + "-receive");
		receiver.setDaemon(true);
		receiver.start();
		try {
			OutputStream out = s.getOutputStream();
			byte[] data;
			// take blocks until a packet or the marker arrives. Packets go out in queue order, and
			// each is flushed as soon as it is written.
			while ((data = outgoing.take()) != CLOSE) {
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			fail(ERROR_IO, "send failed: " + e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the finally block still closes the socket.
			Thread.currentThread().interrupt();
		} finally {
			// Closing the socket here also ends the receiver, whose blocked read then fails and
			// reaches fail, which stays silent after close or an earlier failure.
			closeSocket(s);
		}
	}

	private void receiveLoop() {
		// Starts at 8 KB and doubles whenever a pending frame fills it, so a frame of any size
		// eventually fits.
		ByteBuffer buf = ByteBuffer.allocate(8 * 1024);
		try {
			InputStream in = socket.getInputStream();
			while (true) {
				// Reads straight into the backing array after the bytes kept from the last round,
				// so position has to be advanced by hand afterwards.
				int n = in.read(buf.array(), buf.position(), buf.remaining());
				if (n < 0) {
					// A clean end of stream is handled as a failure like any other.
					throw new EOFException("closed by server");
				}
				buf.position(buf.position() + n);
				// flip exposes everything received so far for parsing. compact then moves any
				// partial frame to the front and readies the buffer for more bytes.
				buf.flip();
				parsePackets(buf);
				buf.compact();
				if (!buf.hasRemaining()) {
					// 包比缓冲区大
					ByteBuffer bigger = ByteBuffer.allocate(buf.capacity() * 2);
					// If an 8192-byte buffer is full with the first 8192 bytes of a 10000-byte
					// frame, flip makes those bytes readable again so put copies all of them. They
					// land in a 16384-byte buffer, which is left in write mode with 8192 bytes
					// free.
					buf.flip();
					bigger.put(buf);
					buf = bigger;
				}
			}
		} catch (IOException e) {
			fail(ERROR_IO, "receive failed: " + e);
		}
	}

	/**
	 * 解析缓冲区中每个完整的包, 不完整的留到下次. parser自己把包放入接收队列;
	 * 解析不了的包(如1002,1003)按长度跳过.
	 */
	private void parsePackets(ByteBuffer buf) throws IOException {
		// Needs at least the 8 header bytes before the length can be read.
		while (buf.remaining() >= HEADER_LENGTH) {
			int start = buf.position();
			// The absolute getInt reads the length without moving position.
			int length = buf.getInt(start);
			// A length below 8 would move position by less than a header, and not at all when it
			// is 0. The stream is then treated as broken, which ends the connection.
			if (length < HEADER_LENGTH) {
				throw new IOException("bad packet length " + length);
			}
			// The frame is not complete yet. Returning with position at its start lets compact
			// keep it for the next read.
			if (length > buf.remaining()) {
				return;
			}
			int limit = buf.limit();
			// Limiting the buffer to this frame stops the parser from reading into the next one.
			buf.limit(start + length);
			try {
				parser.parseIncoming(buf, length);
			} catch (PacketParseException e) {
				LogUtil.w("packet skipped: " + e.getMessage());
			} catch (RuntimeException e) {
				LogUtil.w("packet skipped: " + e);
			}
			// The limit is restored first so that the position set next falls within it.
			buf.limit(limit);
			// Position is set from the length, not from what the parser consumed, so the next
			// frame starts in the right place however much the parser read.
			buf.position(start + length);
		}
	}

	/** 只报一次错, 主动关闭后不报 */
	private void fail(int code, String message) {
		// Whichever thread fails, the sender is stopped and the socket closed, even when the
		// report below is suppressed.
		outgoing.offer(CLOSE);
		// socket is still null when connecting failed; closeSocket accepts that.
		closeSocket(socket);
		// closed means close was asked for, so the error it causes is expected. failed lets only
		// the first failure through.
		if (closed || !failed.compareAndSet(false, true)) {
			return;
		}
		LogUtil.w("connection " + id + ": " + message);
		ErrorPacket error = new ErrorPacket(code);
		error.errorMessage = message;
		parser.ProcessError(error);
	}

	/**
	 * Null is allowed, and an IOException from close is ignored.
	 */
	private static void closeSocket(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}
}
