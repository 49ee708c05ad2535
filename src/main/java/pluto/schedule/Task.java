/*
 * Template for scheduled work: run calls runOnce, which does execute_initiate, then execute with
 * doSuccessProcess or doErrorProcess, and then release_Resource. Type 2 repeats after sleeping
 * interval ms until the thread is interrupted; any other type runs once.
 */
package pluto.schedule;

import pluto.lang.Name;
import pluto.lang.Tracer;

/**
 * 스케줄 작업 : type 1 은 한 번, type 2 는 interval(ms) 마다 되풀이해 실행한다 (인터럽트로 멈춘다).
 */
public abstract class Task extends Name implements Runnable {
	private short type = 1;
	private long interval = 0L;
	private String taskID = null;

	public Task(short type, long interval) {
		this.type = type;
		this.interval = interval;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public void log(String msg) {
		Tracer.info(getName(), "[" + taskID + "] " + msg);
	}

	public void execute_initiate() throws Exception {
	}

	public abstract void execute() throws Exception;

	public void execute_initiateError(Throwable thw) {
		Tracer.error(getName(), thw);
	}

	public void doSuccessProcess() {
	}

	public void doErrorProcess(Throwable thw) {
		Tracer.error(getName(), thw);
	}

	public void release_Resource() {
	}

	public void run() {
		do {
			runOnce();
			if (type != 2) {
				return;
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupt during sleep ends the loop here; the exception clears the flag, so
				// the while check alone would not see it.
				return;
			}
		} while (!Thread.currentThread().isInterrupted());
	}

	private void runOnce() {
		try {
			execute_initiate();
		} catch (Throwable thw) {
			// If initiation fails, execute is skipped but resources are still released.
			execute_initiateError(thw);
			release_Resource();
			return;
		}
		try {
			execute();
			doSuccessProcess();
		} catch (Throwable thw) {
			doErrorProcess(thw);
		}
		release_Resource();
	}
}
