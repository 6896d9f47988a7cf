/*
 * Wraps a ThreadPoolExecutor with 20 core threads, at most 100 threads, a 10-second keep-alive and
 * a 500-slot queue. Extra threads start only once the queue is full, and with 100 threads busy and
 * 500 tasks queued, execute throws RejectedExecutionException.
 */
package frontoffice.Database;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * MyThreadPoolExecutor class
 * 
 */
class MyThreadPoolExecutor {
	
	int poolSize = 20;
	
	int maxPoolSize = 100;
	
	long keepAliveTime = 10;
	
	ThreadPoolExecutor threadPool = null;
	
	final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(500);
	
	
	public MyThreadPoolExecutor(){

		threadPool = new ThreadPoolExecutor(
				poolSize, 
				maxPoolSize, 
				keepAliveTime, 
				TimeUnit.SECONDS, 
				queue);
	}
	
	/**
	 * 
	 * @param task
	 */
	public void execute(Runnable task){
		threadPool.execute(task);
		// Logs active threads and queue length once more than 100 tasks wait.
		if (queue.size()>100){
			Debug.println("Pool Size after assigning the   task.." + threadPool.getActiveCount());
			Debug.println("Task count.." + queue.size());
		}
	}
	
	public void shutDown(){
		threadPool.shutdown();
	}
}
