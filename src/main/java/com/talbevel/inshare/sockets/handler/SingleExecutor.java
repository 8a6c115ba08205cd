/*
 * All three methods synchronize on the instance, so the client count and the executor reference
 * change together. The executor is created on the first submit and shut down once the count drops
 * to zero or below. Tasks already submitted still run, and a later submit starts a fresh thread.
 * submit also works without any increaseClient; such an executor is shut down only by a later
 * decreaseClient.
 */
package com.talbevel.inshare.sockets.handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 单线程执行收到的包: 任务按提交顺序在同一线程上执行.
 * 使用者用increaseClient/decreaseClient登记, 没有使用者时线程结束, 再提交任务时重新开始.
 */
public class SingleExecutor {

	private ExecutorService executor;

	private int clients = 0;

	public synchronized void increaseClient() {
		clients++;
	}

	public synchronized void decreaseClient() {
		clients--;
		// shutdown lets submitted tasks finish and only rejects new ones on that executor.
		// Clearing the field sends later submits to a new one.
		if (clients <= 0 && executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	public synchronized Future<?> submit(Callable<?> task) {
		if (executor == null) {
			// A daemon thread, so an executor that is never shut down does not keep the JVM alive.
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "SingleExecutor");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return executor.submit(task);
	}
}
